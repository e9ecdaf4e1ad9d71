/*
 * Stands in on screen while a page is fetched, then shows the outcome if the fetch fails.
 * onActivityCreated sets a loading title and tints the progress spinner to contrast with the theme
 * background. A caller reports failure through handleError, which hides the spinner, reveals a
 * 64dp icon, sets a title and shows an error snack bar. Colours come from Petram.config: white
 * when the background is dark, the theme's primary colour otherwise, a rule shared by the spinner
 * tint and iconColor. handleError relies on the fragment's view and context, so it must be called
 * while the view exists.
 */
package com.dorvetor.petram.ui.page

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.Error
import com.dorvetor.petram.networking.ErrorType
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.isColorDark
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView

class RemotePageFragment : Fragment() {

    private var viewModel: PageViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_remote_page, container, false)
    }

    /**
     * Puts the screen into its loading state: translated loading title, themed background and
     * tinted spinner.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.title = getString(R.string.message_loading)
        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // parseable.
        val isDarkTheme = isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        val progressBar = view?.findViewById<ProgressBar>(R.id.progressIndicator)
        // On a dark background the spinner is tinted white so it stays visible; otherwise it takes
        // the theme's primary colour. MULTIPLY tints the drawable's existing pixels, which white
        // would leave unchanged, so white replaces their colour with SRC_IN.
        if (isDarkTheme) {
            progressBar?.indeterminateDrawable
                ?.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
        } else {
            progressBar?.indeterminateDrawable
                ?.setColorFilter(Color.parseColor(Petram.config!!.theme.primaryColor), android.graphics.PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * requireContext and requireView throw if called while the fragment is detached or before its
     * view is created.
     */
    fun handleError(error: Error) {
        val icon: IconicsImageView? = view?.findViewById(R.id.icon)
        val progressBar = view?.findViewById<ProgressBar>(R.id.progressIndicator)
        // The spinner and the icon occupy the same screen, so the error icon replaces the loading
        // indicator.
        progressBar?.visibility = View.GONE
        icon?.visibility = View.VISIBLE
        val isDarkTheme = isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        // The spinner tint is recomputed with the same dark-background check, using MULTIPLY in
        // both branches.
        if (isDarkTheme) {
            progressBar?.indeterminateDrawable?.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY)
        } else {
            progressBar?.indeterminateDrawable
                ?.setColorFilter(Color.parseColor(Petram.config!!.theme.primaryColor), android.graphics.PorterDuff.Mode.MULTIPLY)
        }
        // NotFound gets a ban icon and a not-found message; Unauthorized and every other error
        // type get the lock icon and the unauthorized message.
        when(error.type) {
            ErrorType.NotFound -> {
                activity?.title = "Not Found"
                // Built on the application context and coloured by iconColor so it contrasts with
                // the background.
                icon?.icon = IconicsDrawable(requireActivity().applicationContext)
                    .icon(FontAwesome.Icon.faw_ban)
                    .color(IconicsColor.colorInt(iconColor()))
                    .size(IconicsSize.dp(64))
                // Anchored to this fragment's own view.
                IconSnackBar.error(requireContext(), "Failed to locate page. Please try again.",
                    resources, requireView())
                    .show()
            }
            ErrorType.Unauthorized -> {
                activity?.title = "Unauthorized"
                icon?.icon = IconicsDrawable(requireActivity().applicationContext)
                    .icon(FontAwesome.Icon.faw_lock)
                    .color(IconicsColor.colorInt(iconColor()))
                    .size(IconicsSize.dp(64))
                IconSnackBar.error(requireContext(), "You are not authorized to view this page.",
                    resources, requireView())
                    .show()
            }
            else -> {
                activity?.title = "Unauthorized"
                icon?.icon = IconicsDrawable(requireActivity().applicationContext)
                    .icon(FontAwesome.Icon.faw_lock)
                    .color(IconicsColor.colorInt(iconColor()))
                    .size(IconicsSize.dp(64))
                IconSnackBar.error(requireContext(), "You are not authorized to view this page.",
                    resources, requireView())
                    .show()
            }
        }
    }

    /**
     * Same contrast rule as the spinner: a dark background yields Color.WHITE, a light one the
     * parsed primaryColor.
     */
    private fun iconColor() : Int {
        val isDarkTheme = isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        return if (isDarkTheme)
            Color.WHITE
        else Color.parseColor(Petram.config!!.theme.primaryColor)
    }

    companion object {
        /**
         * Stores only the page id, under the same "page_id" key that PageFragment uses.
         */
        fun newInstance(pageID: String): RemotePageFragment {
            return RemotePageFragment().apply {
                arguments = Bundle().apply {
                    putString("page_id", pageID)
                }
            }
        }
    }

}
