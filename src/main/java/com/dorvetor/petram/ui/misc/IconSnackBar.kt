/*
 * Builds long-duration Material snackbars with an icon drawn before the message text. The three
 * public builders only choose the message, icon and background colour. They share one private make
 * that styles the snackbar's own text view. Each returns the snackbar without showing it, so
 * callers must call show themselves.
 */
package com.dorvetor.petram.ui.misc

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes

import com.dorvetor.petram.R
import com.dorvetor.petram.util.convertDpToPixel
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

/** Long snackbars with an icon before the message: white on red for errors, white on green for success. */
object IconSnackBar {
    private val errorColor = Color.parseColor("#B91C1C")
    private val successColor = Color.parseColor("#047857")

    /** A missing message shows a generic one. */
    fun error(context: Context, message: String?, resources: Resources, view: View) =
        make(context, message ?: resources.getString(R.string.snackbar_error_unknown), view, FontAwesome.Icon.faw_exclamation_circle, errorColor)

    fun error(context: Context, @StringRes message: Int, resources: Resources, view: View) =
        make(context, resources.getString(message), view, FontAwesome.Icon.faw_exclamation_circle, errorColor)

    fun success(context: Context, @StringRes message: Int, resources: Resources, view: View) =
        make(context, resources.getString(message), view, FontAwesome.Icon.faw_check_circle, successColor)

    private fun make(context: Context, message: String, view: View, icon: IIcon, background: Int): Snackbar {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(background)
            .setTextColor(Color.WHITE)
        // The message view is looked up by Material's library id so that its line limit, padding
        // and start drawable can be set.
        val text = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // Messages of up to four lines are shown before any truncation.
        text.maxLines = 4
        text.compoundDrawablePadding = convertDpToPixel(12f, context).toInt()
        // Start-relative placement puts the 20dp white icon on the leading side, so in
        // right-to-left layouts it sits to the right of the text.
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(IconicsDrawable(context).icon(icon)
            .color(IconicsColor.colorInt(Color.WHITE))
            .size(IconicsSize.dp(20)), null, null, null)
        return snackbar
    }
}
