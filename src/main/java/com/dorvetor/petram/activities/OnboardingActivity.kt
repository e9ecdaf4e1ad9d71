/*
 * Collects a last name, a date of birth and an identifier, checks them, and sends them to an
 * onboarding lookup. On success it opens SignupActivity with the returned user. On failure it
 * shows a snackbar or, if configured and after enough failed lookups, a new-hire prompt. onCreate
 * styles the toolbar, logos, button and the three fields from Petram.config, which is read with !!
 * throughout and so must be loaded before this activity starts. lookup increments lookupAttempts,
 * which provisionalUserWorkflow compares against the configured threshold and its "No" button
 * resets.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton
import com.caverock.androidsvg.SVG
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.ProvisionalUser
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.SVGImage
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.squareup.picasso.Picasso
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

class OnboardingActivity : AppCompatActivity() {

    /**
     * Counts lookups that passed validation; compared with attemptsBeforeNewHirePrompt in
     * provisionalUserWorkflow and set back to zero only when the user declines the new-hire
     * prompt.
     */
    var lookupAttempts = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        toolbar.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val mainLayout = findViewById<View>(R.id.main_layout)
        mainLayout?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        // Looks up a drawable named "logo" in the package reported for the calling uid; the result
        // is both the initial toolbar image and the Picasso placeholder below.
        val packageName = applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        val drawableId = resources.getIdentifier("logo", "drawable", packageName)
        val logoImage = getResources().getDrawable(drawableId)

        val toolbarImage = mainLayout?.findViewById<ImageView>(R.id.toolbar_image)
        toolbarImage?.setImageDrawable(logoImage)

        val config = Petram.config
        if (config != null) {
            // Try to load compact logo from URL and show it in the actionbar
            val compactLogoURL = config.assets.logoOnboardingNavigationUrl
            // The compact navigation logo URL wins when set, otherwise the company logo URL is
            // loaded; in both cases the local logo stays visible until the download completes, and
            // noFade swaps it without a crossfade.
            if (compactLogoURL != null) {
                Picasso.get()
                    .load(compactLogoURL.toString())
                    .placeholder(logoImage)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(toolbarImage)
            }
            else {
                Picasso.get()
                    .load(config.assets.companyLogoUrl.toString())
                    .placeholder(logoImage)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(toolbarImage)
            }
        }

        // Renders the SVG markup returned for the configured secondary color into a Picture and
        // wraps it as a drawable for the main logo view.
        val colorized = SVG.getFromString(SVGImage.lookupSVG(Petram.config!!.theme.secondaryColor)).renderToPicture()
        val logoImg = PictureDrawable(colorized)

        val imgLogo = mainLayout?.findViewById<ImageView>(R.id.img_logo)
        imgLogo?.setImageDrawable(logoImg)

        // Configure EmployeeID field title
        val employeeIdFieldName = Petram.config?.onboarding?.employeeIdField
        // The hint is replaced only when a field name is configured; validate uses the same name
        // in its empty-field error so hint and error match.
        if (employeeIdFieldName != null) {
            val secretEditTextLayout = mainLayout.findViewById<TextInputLayout>(R.id.input_secret_layout)
            secretEditTextLayout.hint = employeeIdFieldName
        }

        // Set next button up
        val nextIconDrawable = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_arrow_right)
            .color(IconicsColor.colorInt(Color.WHITE))
            .size(IconicsSize.dp(24))

        val nextButton = mainLayout.findViewById<MaterialButton>(R.id.btn_next)
        // Relative end position puts the arrow after the label in both left-to-right and
        // right-to-left layouts.
        nextButton.setCompoundDrawablesRelative(null, null, nextIconDrawable, null)
        nextButton?.backgroundTintList = Petram.config!!.theme.secondaryColorList()

        val toLoginLink = mainLayout?.findViewById<TextView>(R.id.link_register)
        toLoginLink?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        toLoginLink?.setOnClickListener { Petram.router.login(this) }

        // The only path into the lookup; validation and the attempt counter are handled inside
        // lookup.
        nextButton?.setOnClickListener { lookup() }

        val dobEditText = mainLayout.findViewById<TextInputEditText>(R.id.input_dob)
        val lastNameEditTextLayout = findViewById<TextInputLayout>(R.id.input_last_name_layout)
        val dobEditTextLayout = findViewById<TextInputLayout>(R.id.input_dob_layout)
        val secretEditTextLayout = findViewById<TextInputLayout>(R.id.input_secret_layout)

        // Show DOB date picker when the field gains focus
        dobEditText.onFocusChangeListener = View.OnFocusChangeListener { view, focused -> if (focused) showDatePicker() }

        // Assign default icons to text fields
        // Last Name
        val lastNameIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_user)
        // All three fields get the same styling: a start icon in the secondary color, 24dp with
        // 3dp padding, a black hint while unfocused, and the secondary color for the focused hint
        // and outline.
        lastNameEditTextLayout.setStartIconDrawable(lastNameIcon
            .color(IconicsColor.parse(Petram.config!!.theme.secondaryColor))
            .size(IconicsSize.dp(24))
            .padding(IconicsSize.dp(3)))
        // Override default hint text color
        lastNameEditTextLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        // Override default hint text color when focused on editText
        lastNameEditTextLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        // Override default outline color of the text field when focused on editText
        lastNameEditTextLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        // DOB
        val dobIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_birthday_cake)
        dobEditTextLayout.setStartIconDrawable(dobIcon
            .color(IconicsColor.parse(Petram.config!!.theme.secondaryColor))
            .size(IconicsSize.dp(24))
            .padding(IconicsSize.dp(3)))
        // Override default hint text color
        dobEditTextLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        // Override default hint text color when focused on editText
        dobEditTextLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        // Override default outline color of the text field when focused on editText
        dobEditTextLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        // EmployeeID
        val secretIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_user_secret)
        secretEditTextLayout.setStartIconDrawable(secretIcon
            .color(IconicsColor.parse(Petram.config!!.theme.secondaryColor))
            .size(IconicsSize.dp(24))
            .padding(IconicsSize.dp(3)))
        // Override default hint text color
        secretEditTextLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        // Override default hint text color when focused on editText
        secretEditTextLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        // Override default outline color of the text field when focused on editText
        secretEditTextLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
    }

    /**
     * Opened every time the DOB field gains focus, so tapping back into the field reopens the
     * spinner rather than the keyboard.
     */
    private fun showDatePicker() {
        val mainLayout = findViewById<View>(R.id.main_layout)
        val dobEditText = mainLayout.findViewById<TextInputEditText>(R.id.input_dob)

        // The picker's month is zero-based, so it adds one and zero-pads: picking 5 March 1990
        // gives monthOfYear 2 and the text "1990-03-05"; defaultDate(1980, 0, 1) therefore means 1
        // January 1980.
        SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                val date = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                dobEditText.setText(date, TextView.BufferType.EDITABLE)
            }
            .defaultDate(1980, 0, 1)
            .build()
            .show();
    }

    /**
     * Validates, counts the attempt, shows a blocking spinner, reads the three field values and
     * requests the lookup, then routes the result to sign-up, the new-hire prompt or an error
     * snackbar.
     */
    private fun lookup() {
        if (!validate()) {
            return
        }

        // Incremented only after validation passes, so submissions with empty fields never count
        // toward the new-hire threshold.
        lookupAttempts += 1

        // The dialog cannot be cancelled by the user, so the observer below must dismiss it before
        // handling either outcome.
        val progressDialog = showProgressDialog()

        val lastNameEditText = findViewById<TextInputEditText>(R.id.input_last_name)
        val dobEditText = findViewById<TextInputEditText>(R.id.input_dob)
        val secretEditText = findViewById<TextInputEditText>(R.id.input_secret)
        val lastName = lastNameEditText.text.toString()
        val dob = dobEditText.text.toString()
        val secret = secretEditText.text.toString()

        Petram.analytics.track(AnalyticEvent.onboardingLookup(applicationContext))

        // The result is observed with this activity as lifecycle owner; the callback runs when the
        // response arrives.
        Petram.api.onboardingLookup(applicationContext, lastName, dob, secret).observe(this) {
            progressDialog.dismiss()

            val mainLayout = findViewById<View>(R.id.main_layout)

            // Handle error
            val error = it.error
            // An error first goes to provisionalUserWorkflow; the error detail is shown in a
            // snackbar only when that method returns false.
            if (error != null) {
                val handled = provisionalUserWorkflow()
                if (!handled) {
                    IconSnackBar.error(applicationContext, error.detail, this.resources, mainLayout).show()
                }
            } else {
                // With no error the returned user is passed on; proceedToSignUp requires it to be
                // non-null.
                proceedToSignUp(it.preliminaryUser)
            }
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all empty fields show their
     * errors at once; with last name and identifier empty, both get an error and false is
     * returned.
     */
    private fun validate(): Boolean {
        var valid = true

        val lastNameEditText = findViewById<TextInputEditText>(R.id.input_last_name)
        val dobEditText = findViewById<TextInputEditText>(R.id.input_dob)
        val secretEditText = findViewById<TextInputEditText>(R.id.input_secret)

        val lastName = lastNameEditText.text.toString()

        if (lastName.isEmpty()) {
            lastNameEditText.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        val dob = dobEditText.text.toString()

        if (dob.isEmpty()) {
            dobEditText.error = getString(R.string.error_emptyDOB)
            valid = false
        }

        val secret = secretEditText.text.toString()

        // Uses the configured field name through a format string when present, otherwise the
        // generic message.
        if (secret.isEmpty()) {
            val employeeIdFieldName = Petram.config?.onboarding?.employeeIdField
            if (employeeIdFieldName != null) {
                secretEditText.error = getString(R.string.error_fieldLabel, employeeIdFieldName)
            } else {
                secretEditText.error = getString(R.string.error_emptyEEID)
            }
            valid = false
        }

        return valid
    }


    /**
     * Returns true only when it shows the prompt, which tells lookup the error is handled and
     * suppresses the snackbar. With a threshold of 3, the first two failed lookups return false
     * and show snackbars; the third shows the dialog.
     */
    private fun provisionalUserWorkflow(): Boolean {
        // If provisional user onboarding flow is not enabled, early return.
        if (!Petram.config!!.onboarding.enableNewHireUx) return false

        // If the user has tried to onboard an insufficient amount of times, early return
        if (lookupAttempts < Petram.config!!.onboarding.attemptsBeforeNewHirePrompt) return false

        val dialog = MaterialDialog(this)

        // The action buttons are recolored in the show listener, once the dialog is displayed.
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            val negativeActionButton: DialogActionButton = dialog.getActionButton(WhichButton.NEGATIVE);
            negativeActionButton.setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            val positiveActionButton: DialogActionButton = dialog.getActionButton(WhichButton.POSITIVE);
            positiveActionButton.setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        })


        val title = Petram.config?.onboarding?.newHirePromptText
        // When no prompt text is configured, the message_newHire string resource becomes the
        // title.
        if (title == null || dialog.title(null, title) == null) {
            dialog.title(R.string.message_newHire);
        }

        // Reads the fields again when "Yes" is tapped, so the provisional user holds whatever is
        // in them at that moment; lookupAttempts is left unchanged on this path.
        dialog.positiveButton(R.string.button_title_yes) {
            val lastNameEditText = findViewById<TextInputEditText>(R.id.input_last_name)
            val dobEditText = findViewById<TextInputEditText>(R.id.input_dob)
            val secretEditText = findViewById<TextInputEditText>(R.id.input_secret)
            val lastName = lastNameEditText.text.toString()
            val dob = dobEditText.text.toString()
            val secret = secretEditText.text.toString()

            val provisionalUser = ProvisionalUser(lastName, dob, secret)

            Petram.router.onboardNewUser(this, provisionalUser)
        }
        // Restarting the count means the prompt appears again only after another full run of
        // attemptsBeforeNewHirePrompt failed lookups.
        dialog.negativeButton(R.string.button_title_no) {
            // Reset lookupAttempts when the user declines the prompt
            lookupAttempts = 0
        }
        dialog.show()

        return true
    }

    /**
     * Passes the user to SignupActivity under the "preliminary_user" extra; the !! throws if a
     * successful response carried no user.
     */
    private fun proceedToSignUp(preliminaryUser: OnboardingUser?) {
        val signupActivityIntent = Intent(this, SignupActivity::class.java)
        signupActivityIntent.putExtra("preliminary_user", preliminaryUser!!)
        startActivity(signupActivityIntent)
    }

    /**
     * Builds a horizontal row with an indeterminate spinner and the "locating" text. The dialog
     * cannot be cancelled, so the caller keeps the returned dialog and must dismiss it itself.
     */
    private fun showProgressDialog(): AlertDialog {
        // Passed straight to setPadding, so it is 30 pixels, not 30dp.
        val llPadding = 30
        val ll = LinearLayout(this)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam

        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam

        // A fresh params object for the text view, since the first one is already assigned to both
        // the row and the spinner.
        llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(this)
        tvText.setText(R.string.message_locating)
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam

        ll.addView(progressBar)
        ll.addView(tvText)

        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(ll)

        val dialog = builder.create()
        // The window sizing is applied after show(); both dimensions are set to WRAP_CONTENT so
        // the dialog matches the size of the spinner row.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        return dialog
    }

}
