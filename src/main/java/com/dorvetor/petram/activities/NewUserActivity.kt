/*
 * Runs a sign-up screen: onCreate themes the toolbar, logo, input fields and consent switches from
 * Petram.config, and submit() drives the account flow. Submitting runs every field validator and
 * builds an AppUser from the form plus any provisional user parsed from the intent. That user is
 * sent to completeAppOnboarding. On success the same credentials log in, the returned token is
 * saved and used to fetch the current user, and the user is stored before the router reloads. A
 * progress dialog covers each network step, and a failure at any step shows an error snackbar on
 * the main layout. Petram.config must already be set, since most reads use !!.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PictureDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Binder
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer

import com.caverock.androidsvg.SVG
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AppUser
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.ProvisionalUser
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.SVGImage
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.squareup.picasso.Picasso

class NewUserActivity : AppCompatActivity() {

    /**
     * Set from the provisional_user intent extra in onCreate and passed unchanged into the AppUser
     * built by validate(); stays null when the extra is absent.
     */
    var provisional: ProvisionalUser? = null

    /**
     * Captures the reified T in an anonymous TypeToken so Gson receives the full generic type at
     * runtime, which a plain Class argument would lose for parameterised types.
     */
    private inline fun <reified T> Gson.fromJson(json: String): T = fromJson<T>(json, object : TypeToken<T>() {}.type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user)

        // A missing extra leaves provisional null; malformed JSON makes Gson throw here and fails
        // onCreate.
        val provisionalExtra = intent.extras?.getString("provisional_user")
        if (provisionalExtra != null) {
            provisional = Gson().fromJson<ProvisionalUser>(provisionalExtra)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The toolbar and root layout share onboardingLoginBackgroundColor. Color.parseColor
        // throws IllegalArgumentException for a string it can't parse, so every theme value read
        // here must be a valid color string.
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        toolbar.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val layout = findViewById<View>(R.id.main_layout)
        layout?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))
        // Looks up a drawable resource named logo in the package resolved from the calling uid; it
        // is shown at once and then reused as Picasso's placeholder below.
        val packageName = applicationContext?.packageManager?.getNameForUid(Binder.getCallingUid())
        val drawableId = resources.getIdentifier("logo", "drawable", packageName)
        var logoDrawable = resources.getDrawable(drawableId)
        val logoImgView = layout?.findViewById<ImageView>(R.id.toolbar_image)
        logoImgView?.setImageDrawable(logoDrawable)

        // The onboarding navigation logo URL wins when present; otherwise the company logo URL is
        // loaded. Either way the local logo stays visible until the download completes, and fit()
        // with centerInside() scales the image into the view's bounds.
        Petram.config?.let {
            it.assets.logoOnboardingNavigationUrl?.let { url ->
                Picasso.get().load(url.toString()).placeholder(logoDrawable).fit().centerInside().noFade().into(logoImgView)
            } ?: run {
                Picasso.get().load(it.assets.companyLogoUrl.toString()).placeholder(logoDrawable).fit().centerInside().noFade().into(logoImgView)
            }
        }

        // The signup illustration is generated as SVG markup tinted with the secondary color, then
        // rendered once to a Picture so it can be shown through a plain PictureDrawable.
        val svg = SVG.getFromString(SVGImage.signupSVG(Petram.config!!.theme.secondaryColor))
        val pic = svg.renderToPicture()
        val drawable = PictureDrawable(pic)
        val imageView = layout?.findViewById<ImageView>(R.id.img_logo)
        imageView?.setImageDrawable(drawable)


        // A white 24dp arrow placed in the end slot of the submit button, whose background tint
        // follows the secondary color.
        val start = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_arrow_right).color(IconicsColor.colorInt(Color.WHITE)).size(IconicsSize.dp(24))
        val btn = layout?.findViewById<MaterialButton>(R.id.btn_submit)
        btn?.backgroundTintList = Petram.config!!.theme.secondaryColorList()
        btn?.setCompoundDrawablesRelative(null, null, start, null);

        val register = layout?.findViewById<TextView>(R.id.link_register)
        register?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        // The link leaves sign-up for the login screen through the router rather than starting an
        // activity directly.
        register?.setOnClickListener {
            Petram.router.login(this)
        }

        btn?.setOnClickListener {
            submit()
        }

        // Each input layout gets a secondary-colored icon, a black resting hint, and a
        // secondary-colored focused hint and outline. Both password fields share one lock drawable
        // instance, and both name fields share one user icon.
        val email = findViewById<TextInputLayout>(R.id.input_email_layout)
        var emailDrawable = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_envelope)
        emailDrawable = emailDrawable.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(IconicsSize.dp(20)).padding(IconicsSize.dp(3))
        email?.startIconDrawable = emailDrawable
        email.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        email.hintTextColor = Petram.config!!.theme.secondaryColorList()
        email.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        var passwordDrawable = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_lock)
        passwordDrawable = passwordDrawable.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(IconicsSize.dp(20)).padding(IconicsSize.dp(3))
        val password = findViewById<TextInputLayout>(R.id.input_password_layout)
        password.startIconDrawable = passwordDrawable
        password.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        password.hintTextColor = Petram.config!!.theme.secondaryColorList()
        password.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val confirmPassword = findViewById<TextInputLayout>(R.id.input_confirm_password_layout)
        confirmPassword.startIconDrawable = passwordDrawable
        confirmPassword.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        confirmPassword.hintTextColor = Petram.config!!.theme.secondaryColorList()
        confirmPassword.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        var userDrawable = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_user)
        userDrawable = userDrawable.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(IconicsSize.dp(20)).padding(IconicsSize.dp(3))
        val lastName = findViewById<TextInputLayout>(R.id.input_last_name_layout)
        lastName.startIconDrawable = userDrawable
        lastName.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        lastName.hintTextColor = Petram.config!!.theme.secondaryColorList()
        lastName.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val firstName = findViewById<TextInputLayout>(R.id.input_first_name_layout)
        firstName.startIconDrawable = userDrawable
        firstName.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        firstName.hintTextColor = Petram.config!!.theme.secondaryColorList()
        firstName.boxStrokeColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val profileText = findViewById<TextView>(R.id.txtView_profile)
        val emailPasswordText = findViewById<TextView>(R.id.txtView_emailPassword)
        val profileLabel = findViewById<TextView>(R.id.txtView_profile_label)
        val emailPasswordLabel = findViewById<TextView>(R.id.txtView_emailPassword_label)

        profileLabel.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        emailPasswordLabel.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        // Tints the step badge backgrounds with the secondary color; a background of any other
        // drawable type keeps whatever the layout defined.
        when (val drawable = profileText.background) {
            is ShapeDrawable -> drawable.paint.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
            is GradientDrawable -> drawable.setColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            is ColorDrawable -> drawable.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        }
        when (val drawable = emailPasswordText.background) {
            is ShapeDrawable -> drawable.paint.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
            is GradientDrawable -> drawable.setColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            is ColorDrawable -> drawable.color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        }

        configureElectronicRecords()
        configureTermsOfUse()
    }

    /**
     * Styles the electronic records switch. Only when a URL is configured does it show a
     * two-colored label that opens that URL; without one, both views are hidden.
     */
    private fun configureElectronicRecords() {
        val label = findViewById<TextView>(R.id.label_electronic_records)

        // The layout must declare this view as a SwitchCompat, or the lookup throws
        // ClassCastException.
        val toggle = findViewById<SwitchCompat>(R.id.switch_electronic_records)

        // State lists match in order, so the checked entry must come before the empty catch-all: a
        // checked thumb uses the secondary color and any other state uses white.
        val colorStates = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
        )
        val colorList =
                intArrayOf(
                        Color.parseColor(Petram.config!!.theme.secondaryColor),
                        Color.WHITE
                )
        val switchColors = ColorStateList(colorStates, colorList)
        val trackAlphaColor = ColorUtils.setAlphaComponent(
                Color.parseColor(Petram.config!!.theme.secondaryColor), 
                // 0x80 is an alpha of 128, 50% opacity
                0x80
            )
        val trackColor = ColorStateList.valueOf(trackAlphaColor)
        toggle.trackTintList = trackColor
        toggle.thumbTintList = switchColors

        Petram.config?.urls?.electronicRecordsUrl?.let { url ->
            val primary = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
            val secondary = Color.parseColor(Petram.config!!.theme.secondaryColor)
            val text = "I accept the app for receiving Electronic Records"
            val ss = SpannableString(text)
            ss.setSpan(ForegroundColorSpan(primary), 0, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(ForegroundColorSpan(secondary), 31, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            label.setText(ss, TextView.BufferType.SPANNABLE)
            label.setOnClickListener {
                Petram.router.web(this, url)
            }
        } ?: run {
            // INVISIBLE rather than GONE keeps the row's space in the layout when no URL is
            // configured.
            toggle.visibility = View.INVISIBLE
            label.visibility = View.INVISIBLE
        }
    }

    /**
     * Applies the same switch styling as the electronic records row, but this row is always shown
     * and its label always opens the terms of use URL.
     */
    private fun configureTermsOfUse() {
        val toggle = findViewById<SwitchCompat>(R.id.switch_terms_of_use)
        val colorStates = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
        )
        val colorList =
                intArrayOf(
                        Color.parseColor(Petram.config!!.theme.secondaryColor),
                        Color.WHITE
                )
        val switchColors = ColorStateList(colorStates, colorList)
        val trackAlphaColor = ColorUtils.setAlphaComponent(
                Color.parseColor(Petram.config!!.theme.secondaryColor), 
                // 0x80 is an alpha of 128, 50% opacity
                0x80
            )
        val trackColor = ColorStateList.valueOf(trackAlphaColor)
        toggle.trackTintList = trackColor
        toggle.thumbTintList = switchColors
        val label = findViewById<TextView>(R.id.label_terms_of_use)
        val primary = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
        val secondary = Color.parseColor(Petram.config!!.theme.secondaryColor)
        val text = "I accept the Terms Of Use"
        val ss = SpannableString(text)
        ss.setSpan(ForegroundColorSpan(primary), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(secondary), 13, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        label.setText(ss, TextView.BufferType.SPANNABLE)
        label.setOnClickListener {
            Petram.router.web(this, Petram.config!!.urls.termsOfUseUrl)
        }
    }

    /**
     * When validate() returns null, only the field errors appear. Otherwise the signup dialog
     * stays up until completeAppOnboarding answers, and only a response with no error continues to
     * login with the same AppUser.
     */
    private fun submit() {
        validate()?.let {
            val dialog = showProgressDialog()
            val layout = findViewById<View>(R.id.main_layout)

            // With this activity as lifecycle owner, the callback runs only while the activity is
            // active and is dropped when it is destroyed.
            Petram.api.completeAppOnboarding(it).observe(this, Observer { response ->
                dialog.dismiss()
                when (val error = response.error) {
                    null -> {
                        login(it)
                    }
                    else -> IconSnackBar.error(applicationContext, error.detail, resources, layout!!).show()
                }
            })
        }
    }

    /**
     * Logs in with the credentials just registered. On success the token is saved to storage and
     * to Petram.token before the user is fetched. The dialog is handed to fetchCurrentUser, which
     * dismisses it; on failure it is dismissed here.
     */
    private fun login(user: AppUser) {
        val dialog = showProgressDialog(R.string.message_loggingIn)
        Petram.api.login(applicationContext, user.username, user.password).observe(this, Observer { loginResponse ->
            val layout = findViewById<View>(R.id.main_layout)

            when (val error = loginResponse.error) {
                null -> {
                    // A response without an error is taken to carry a token; a null token throws
                    // here.
                    val token = loginResponse.token!!
                    Petram.storage.saveToken(applicationContext, token)
                    Petram.token = token
                    fetchCurrentUser(token, dialog)
                }
                else -> {
                    dialog.dismiss()
                    IconSnackBar.error(applicationContext, error.detail, resources, layout!!).show()
                }
            }
        })
    }

    /**
     * Final step of sign-up: stores the fetched user and records the onboarding-completed and
     * logged-in events in that order. It then registers the messaging token if there is one and
     * reloads through the router.
     */
    private fun fetchCurrentUser(token: Token, dialog: AlertDialog) {
        val layout = findViewById<View>(R.id.main_layout)
        Petram.api.currentUser(applicationContext, token.userId).observe(this, Observer { currentUserResponse ->
            dialog.dismiss()
            when (val error = currentUserResponse.error) {
                null -> {
                    val user = currentUserResponse.user!!
                    Petram.storage.saveUser(applicationContext, user)
                    Petram.user = user
                    Petram.analytics.track(AnalyticEvent.completedOnboarding(applicationContext, user.id))
                    Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))


                    Petram.messagingToken?.let {
                        // The messaging token is registered with the API only when a token exists
                        // and customClient is false.
                        if (!Petram.customClient) {
                            Petram.api.registerToken(applicationContext, it)
                        }
                    }
                    Petram.router.reload(this)
                }
                else -> IconSnackBar.error(applicationContext, error.detail, resources, layout!!).show()
            }
        })
    }

    /**
     * Checks every condition rather than stopping at the first, so both name fields can show an
     * error at once; any failing check makes it return false.
     */
    private fun validateName(): Boolean {
        val first = findViewById<TextInputEditText>(R.id.input_first_name)
        val last = findViewById<TextInputEditText>(R.id.input_last_name)
        var valid = true

        if (last?.text == null) {
            last?.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        if (first?.text == null) {
            first?.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        // Empty fields fail here; a name made only of spaces has a length above zero and passes.
        if (first?.text.toString().length == 0) {
            first?.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        if (last?.text.toString().length == 0) {
            last?.error = getString(R.string.error_emptyLastName)
            valid = false
        }
        return valid
    }

    /**
     * Collects every password problem in one pass: a mismatched confirmation, the rule reported by
     * Config.password.validate, and a length below minLength. Rule failures also raise a snackbar,
     * so one pass may request several snackbars.
     */
    private fun validatePassword(): Boolean {
        val layout = findViewById<View>(R.id.main_layout)
        val password = findViewById<TextInputEditText>(R.id.input_password)
        val confirmPassword = findViewById<TextInputEditText>(R.id.input_confirm_password)
        var valid = true
        if (password?.text == null) {
            password?.error = getString(R.string.error_emptyPassword)
            valid = false
        }

        if (confirmPassword?.text == null) {
            confirmPassword?.error = getString(R.string.error_emptyPassword)
            valid = false
        }

        // Compares the string forms of both fields and reports a mismatch on the confirmation
        // field, not the password field.
        if (!password?.text.toString().equals(confirmPassword?.text.toString())) {
            confirmPassword?.error = getString(R.string.error_matchPass)
            valid = false
        }

        // validate yields one PasswordError or null. Each case sets the field error and shows the
        // same message in a snackbar, with minLength filled into the length message.
        Petram.config!!.password.validate(password?.text.toString())?.let {
            when (it) {
                Config.PasswordError.MinimumLengthError -> {
                    password?.error = getString(R.string.error_passCharacter, Petram.config!!.password.minLength)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passCharacter, Petram.config!!.password.minLength), resources, layout!!).show()
                }
                Config.PasswordError.RequireUppercaseError -> {
                    password?.error = getString(R.string.error_passUppercase)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passUppercase), resources, layout!!).show()
                }
                Config.PasswordError.RequireLowercaseError -> {
                    password?.error = getString(R.string.error_passLowercase)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passLowercase), resources, layout!!).show()
                }
                Config.PasswordError.RequireSymbolError -> {
                    password?.error = getString(R.string.error_passSymbol)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passSymbol), resources, layout!!).show()
                }
                Config.PasswordError.RequireNumberError -> {
                    password?.error = getString(R.string.error_passNumeric)
                    IconSnackBar.error(applicationContext, getString(R.string.error_passNumeric), resources, layout!!).show()
                }
            }
            valid = false
        }

        // With minLength 8, a 6-character password gets the length error on the field here
        // regardless of what validate reported.
        if (password?.text.toString().length < Petram.config!!.password.minLength) {
            password?.error = getString(R.string.error_passCharacter, Petram.config!!.password.minLength)
            if (password?.text.toString().length < Petram.config!!.password.minLength) {
                IconSnackBar.error(applicationContext, "Password and confirm password must match", resources, layout!!).show()
            }
            valid = false
        }
        return valid

    }

    /**
     * Returns false for an empty or malformed address, setting the field error for each check that
     * fails.
     */
    private fun validateEmail(): Boolean {
        val email = findViewById<TextInputEditText>(R.id.input_email)
        var valid = true

        if (email?.text == null) {
            email?.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        if (email?.text.toString().length == 0) {
            email?.error = getString(R.string.error_emptyLastName)
            valid = false
        }

        // Empty text also fails this pattern, and the later assignment wins, so an empty field
        // ends up showing the format message.
        if (!Patterns.EMAIL_ADDRESS.matcher(email?.text.toString()).matches()) {
            email?.error = "Email Address must be a valid email address"
            valid = false
        }

        return valid

    }

    /**
     * Blocks submission with a snackbar when the terms of use switch is off.
     */
    private fun validateConsent(): Boolean {
        val layout = findViewById<View>(R.id.main_layout)
        val terms = findViewById<SwitchCompat>(R.id.switch_terms_of_use)
        var valid = true
        // Only the terms of use switch is required here.
        if (!terms.isChecked) {
            valid = false
            IconSnackBar.error(applicationContext, "You must agree to the terms of use before proceeding.", resources, layout!!).show()
        }

        return valid
    }

    /**
     * Runs all four validators without short-circuiting, so every field's error appears after one
     * submit. Only when all pass does it build an AppUser, with the email text in both the first
     * and third arguments and provisional attached as is.
     */
    private fun validate(): AppUser? {
        var isValid = true

        if (!validateName()) {
            isValid = false
        }
        if (!validateEmail()) {
            isValid = false
        }

        if (!validatePassword()) {
            isValid = false
        }

        if (!validateConsent()) {
            isValid = false
        }

        if (isValid) {
            val email = findViewById<TextInputEditText>(R.id.input_email)
            val password = findViewById<TextInputEditText>(R.id.input_password)
            val firstName = findViewById<TextInputEditText>(R.id.input_first_name)
            val lastName = findViewById<TextInputEditText>(R.id.input_last_name)
            return AppUser(email?.text.toString(), password?.text.toString(), email?.text.toString(), firstName?.text.toString(), lastName?.text.toString(), provisional)
        }
        return null
    }

    /**
     * Builds a non-cancelable dialog with a spinner and a message, using message_signUp when res
     * is null. The caller owns the returned dialog and must dismiss it, since the user cannot.
     */
    private fun showProgressDialog(@StringRes res: Int? = null): AlertDialog {
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        linearLayout.layoutParams = llParam

        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = llParam

        // A fresh params object is used for the text because the first one is already attached to
        // the layout and the progress bar.
        llParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(this)
        when (res) {
            null -> tvText.setText(R.string.message_signUp)
            else -> tvText.setText(res)
        }
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam

        linearLayout.addView(progressBar)
        linearLayout.addView(tvText)

        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(linearLayout)

        val dialog = builder.create()
        dialog.show()

        // The window size is set after show() so the wrap-content width and height apply to the
        // created window instead of the dialog's default width.
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = layoutParams
        }
        return dialog
    }

}
