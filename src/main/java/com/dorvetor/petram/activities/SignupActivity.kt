/*
 * Runs a signup form where a user picks a username, password, optional mobile number and email,
 * then signs up and logs in. onCreate reads an OnboardingUser from the intent, colours every view
 * from Petram.config and wires the submit button. A tap runs submit, which calls validate. Only a
 * non-null NewUser goes on to completeOnboarding, then login, then fetchCurrentUser, and each step
 * starts from the previous one's response. The login token and the fetched user are saved both to
 * Petram.storage and to Petram's fields before Petram.router.reload(this) is called. Petram.config
 * must be set before the activity starts, since most lines dereference it with !!.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.caverock.androidsvg.SVG
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.NewUser
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.ui.misc.CircularTextView
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.SVGImage
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.squareup.picasso.Picasso

/**
 * Each step finds its views again by id instead of keeping them in fields, so preliminaryUser is
 * the only member state.
 */
class SignupActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the intent. Its email prefills two fields, and validate wraps it
     * into the NewUser sent to the server.
     */
    var preliminaryUser: OnboardingUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView so that the overlay theme applies to the
        // views inflated from the layout.
        setTheme(R.style.ThemeOverlay_AppCompat_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        // as? yields null instead of throwing when the extra is missing or holds another type, so
        // preliminaryUser can be null after this line.
        preliminaryUser = intent.extras?.getSerializable("preliminary_user") as? OnboardingUser

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // theme colour used here must be a valid colour string such as #RRGGBB.
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
        toolbar.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        var mainLayout = findViewById<View>(R.id.main_layout)
        mainLayout?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        val packageManager = applicationContext?.packageManager
        // The drawable named logo is resolved in the package that the package manager reports for
        // the calling uid. getIdentifier returns 0 when no such resource exists, and getDrawable
        // then throws Resources.NotFoundException.
        val packageName = packageManager?.getNameForUid(Binder.getCallingUid())
        val resourceId = resources.getIdentifier("logo", "drawable", packageName)
        var imageDrawable: Drawable? = resources.getDrawable(resourceId)

        var toolbarImage = mainLayout?.findViewById<ImageView>(R.id.toolbar_image)
        // The local logo shows at once. Picasso below may then replace it with a downloaded image.
        toolbarImage?.setImageDrawable(imageDrawable)

        // Uses the navigation logo URL when it is configured and the company logo URL otherwise.
        // In both branches the local logo is the placeholder while the download runs.
        Petram.config?.let { config ->
            if (config.assets.logoOnboardingNavigationUrl != null){
                val navUrl = config.assets.logoOnboardingNavigationUrl
                // fit() defers the load until the ImageView has been measured and resizes the
                // image to its bounds. centerInside keeps the aspect ratio, and noFade skips the
                // fade-in over the placeholder.
                Picasso.get()
                    .load(navUrl.toString())
                    .placeholder(imageDrawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(toolbarImage)
            }
            else{
                Picasso.get()
                    .load(config.assets.companyLogoUrl.toString())
                    .placeholder(imageDrawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(toolbarImage)
            }

        }

        // SVGImage.signupSVG builds SVG markup from the theme's secondary colour. AndroidSVG
        // parses it and renders it to a Picture, which PictureDrawable wraps for the ImageView.
        val svg = SVG.getFromString(SVGImage.signupSVG(Petram.config!!.theme.secondaryColor))
        val picture = svg.renderToPicture()

        var imageViewLogo = mainLayout?.findViewById<ImageView>(R.id.img_logo)
        imageViewLogo?.setImageDrawable(PictureDrawable(picture))

        // step indicator #1
        var stepOneCircle = mainLayout.findViewById<CircularTextView>(R.id.step_one_circle)
        // Both step circles get the same secondary colour, and both labels below get the same
        // login text colour.
        stepOneCircle.setSolidColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        // step indicator #2
        var stepTwoCircle = mainLayout.findViewById<CircularTextView>(R.id.step_two_circle)
        stepTwoCircle.setSolidColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        // step #1 label
        var stepOneLabel = mainLayout.findViewById<TextView>(R.id.step_one_label)
        stepOneLabel.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        // step #2 label
        var stepTwoLabel = mainLayout.findViewById<TextView>(R.id.step_two_label)
        stepTwoLabel.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))

        val usernameTextInput = findViewById<TextInputEditText>(R.id.input_username)
        val usernameTextInputLayout = findViewById<TextInputLayout>(R.id.input_username_layout)

        // Every field layout is styled the same way: a FontAwesome start icon of 20 dp with 3 dp
        // padding in the secondary colour, black hint text when idle, and the secondary colour for
        // the focused hint and the box stroke.
        val usernameIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_user)
        usernameTextInputLayout.startIconDrawable = usernameIcon.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(
            IconicsSize.dp(20)).padding(IconicsSize.dp(3))
        usernameTextInputLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        // secondaryColorList is assigned where a ColorStateList is required, so it supplies the
        // secondary colour in that form. The submit button's tint uses it too.
        usernameTextInputLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        usernameTextInputLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val emailTextInput = findViewById<TextInputEditText>(R.id.input_email)
        val emailTextInputLayout = findViewById<TextInputLayout>(R.id.input_email_layout)

        val emailIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_envelope)
        emailTextInputLayout.startIconDrawable = emailIcon.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(
            IconicsSize.dp(20)).padding(IconicsSize.dp(3))
        emailTextInputLayout.defaultHintTextColor= ColorStateList.valueOf(Color.BLACK)
        emailTextInputLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        emailTextInputLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        // The preliminary user's email prefills both the username and the email field. A null
        // email leaves both fields empty, and the user can still edit either one.
        if (preliminaryUser != null) {
            val email = preliminaryUser!!.emailAddress
            email?.let { usernameTextInput.setText(it, TextView.BufferType.EDITABLE) }
            email?.let { emailTextInput.setText(it, TextView.BufferType.EDITABLE) }
        }

        val passwordTextInputLayout = findViewById<TextInputLayout>(R.id.input_password_layout)

        val lockIcon = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_lock)
        val coloredLock = lockIcon.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(IconicsSize.dp(
            20
        )).padding(IconicsSize.dp(3))
        passwordTextInputLayout.startIconDrawable = coloredLock
        passwordTextInputLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        passwordTextInputLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        passwordTextInputLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val confirmPasswordTextInputLayout = findViewById<TextInputLayout>(R.id.input_confirm_password_layout)
        // This is the same drawable instance that the password layout uses, so the two fields
        // share one lock icon.
        confirmPasswordTextInputLayout.startIconDrawable = coloredLock
        confirmPasswordTextInputLayout.defaultHintTextColor = ColorStateList.valueOf(Color.BLACK)
        confirmPasswordTextInputLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        confirmPasswordTextInputLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))


        val mobileTextInputLayout = findViewById<TextInputLayout>(R.id.input_mobile_layout)
        val iconDrawable = IconicsDrawable(applicationContext).icon(FontAwesome.Icon.faw_mobile)
        mobileTextInputLayout.startIconDrawable = iconDrawable.color(IconicsColor.parse(Petram.config!!.theme.secondaryColor)).size(
            IconicsSize.dp(20)).padding(IconicsSize.dp(3))
        mobileTextInputLayout.defaultHintTextColor= ColorStateList.valueOf(Color.BLACK)
        mobileTextInputLayout.hintTextColor = Petram.config!!.theme.secondaryColorList()
        mobileTextInputLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
        // These run after the fields are styled. The first decides whether the electronic-records
        // row is visible, and the second sets up the terms label.
        configureElectronicRecords()
        configureTermsOfUse()

        val button = findViewById<MaterialButton>(R.id.btn_submit)
        button?.backgroundTintList = Petram.config!!.theme.secondaryColorList()

        // Every tap reruns the full validation. Once a request starts, the non-cancelable progress
        // dialog is on screen until a response dismisses it.
        button.setOnClickListener {
            submit()
        }
    }


    /**
     * Sends nothing when validate returns null, because validate has already marked the failing
     * fields.
     */
    private fun submit() {
        validate()?.let { newUser ->
            val dialog = showProgressDialog("Signing Up ...")
            val mainLayout = findViewById<View>(R.id.main_layout)
            // The response is observed with this activity as lifecycle owner. The dialog is
            // dismissed before either branch runs, and login opens a dialog of its own.
            Petram.api.completeOnboarding(newUser).observe(this, Observer { response ->
                dialog.dismiss()
                // On a server error the detail text is shown and the form keeps its values, so the
                // user can correct them and tap again, which sends a new request.
                if (response.error != null) {
                    IconSnackBar.error(applicationContext, response.error.detail, resources, mainLayout).show()
                } else {
                    // Tracked with the onboarding user's id before login starts, so the event is
                    // recorded even if login then fails.
                    Petram.analytics.track(AnalyticEvent.completedOnboarding(applicationContext, newUser.onboardingUser.id))
                    login(newUser)
                }
            })
        }
    }

    /**
     * Logs in with the username and password the server has just accepted. On success this dialog
     * is not dismissed here. It is passed to fetchCurrentUser, which dismisses it when the user
     * request answers, so one spinner covers both requests.
     */
    private fun login(newUser: NewUser) {
        val dialog = showProgressDialog("Logging In...")
        Petram.api.login(applicationContext, newUser.username, newUser.password)
            .observe(this, Observer { response ->
           val mainLayout = findViewById<View>(R.id.main_layout)
           if (response.error != null) {
               // Only the error path dismisses the dialog here, because the success path hands it
               // on.
               dialog.dismiss()
               IconSnackBar.error(applicationContext, response.error.detail, resources, mainLayout).show()
           } else {
               // The token goes to storage and to Petram.token before the user fetch starts, and
               // it stays saved even if that fetch then fails.
               Petram.storage.saveToken(applicationContext, response.token!!)
               Petram.token = response.token!!
               fetchCurrentUser(response.token!!, dialog)
           }
       })
    }

    /**
     * Loads the user named by token.userId and dismisses the dialog it was given whatever the
     * outcome. Only a successful response completes the flow.
     */
    private fun fetchCurrentUser(token: Token, dialog: AlertDialog) {
        val mainLayout = findViewById<View>(R.id.main_layout)
        Petram.api.currentUser(applicationContext, token.userId)
            .observe(this, Observer { response ->
            dialog.dismiss()
            if (response.error != null) {
                IconSnackBar.error(applicationContext, response.error.detail, resources, mainLayout).show()
            } else {
                // Storage and Petram.user receive the same user object, and the logged-in event is
                // tracked after both are set.
                Petram.storage.saveUser(applicationContext, response.user!!)
                Petram.user = response.user!!
                Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))
                // A messaging token, when one is held, is registered only if Petram.customClient
                // is false.
                Petram.messagingToken?.let {
                    if (!Petram.customClient) {
                        Petram.api.registerToken(applicationContext, it)
                    }
                }
                // Called last, after the token, the user and any messaging registration are in
                // place.
                Petram.router.reload(this)
            }
        })
    }

    /**
     * Checks every field in a single pass and marks each one that fails, so all problems show
     * together. It returns a NewUser only when every check passes and the terms switch is on;
     * otherwise it returns null.
     */
    private fun validate() : NewUser? {
        val mainLayout = findViewById<View>(R.id.main_layout)
        val termsSwitch = findViewById<SwitchCompat>(R.id.switch_terms_of_use)
        val electronicRecordsSwitch = findViewById<SwitchCompat>(R.id.switch_electronic_records)
        var areTermsValid = true
        // An unchecked terms switch shows a snackbar but does not stop the field checks below. It
        // is tracked separately in areTermsValid.
        if (!termsSwitch.isChecked) {
        areTermsValid = false
        IconSnackBar.error(
        applicationContext,
        "You must agree to the terms of use before proceeding.",
        resources,
        mainLayout
        ).show()
        }
        val username = findViewById<TextInputEditText>(R.id.input_username)
        val password = findViewById<TextInputEditText>(R.id.input_password)
        val confirmPassword = findViewById<TextInputEditText>(R.id.input_confirm_password)
        val mobileNumber = findViewById<TextInputEditText>(R.id.input_mobile)
        val email = findViewById<TextInputEditText>(R.id.input_email)

        var isValid = true

        if (username.text.toString().isEmpty()) {
            username.error = "Username cannot be empty"
            isValid = false
        }
        // Any text shorter than 6 characters fails. For example, abcde (5) is rejected and abcdef
        // (6) passes.
        if (username.text.toString().length < 6) {
            username.error = "Username must be at least 6 characters"
            isValid = false
        }
        // validate returns one PasswordError or null. Each case in the when puts the same string
        // resource both on the field and in a snackbar. The minimum-length message is formatted
        // with password.minLength.
        val passwordValidationError = Petram.config!!.password.validate(password.text.toString())
        if (passwordValidationError != null) {
            when (passwordValidationError) {
                Config.PasswordError.MinimumLengthError -> {
                    password.error = (getString(R.string.error_passCharacter, Petram.config!!.password.minLength))
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passCharacter, Petram.config!!.password.minLength),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireUppercaseError -> {
                    password.error = (getString(R.string.error_passUppercase))
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passUppercase),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireLowercaseError -> {
                    password.error = (getString(R.string.error_passLowercase))
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passLowercase),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireSymbolError -> {
                    password.error = (getString(R.string.error_passSymbol))
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passSymbol),
                        resources,
                        mainLayout
                    ).show()
                }
                Config.PasswordError.RequireNumberError -> {
                    password.error = (getString(R.string.error_passNumeric))
                    IconSnackBar.error(
                        applicationContext,
                        getString(R.string.error_passNumeric),
                        resources,
                        mainLayout
                    ).show()
                }
            }
            // Set once after the when, so every error returned by the config marks the form
            // invalid, including a case the branches do not list.
            isValid = false
        }
        // Compared as plain strings, so abc and abc with a trailing space count as different. A
        // mismatch is reported even when the password has already failed the rules above.
        if (password.text.toString() != confirmPassword.text.toString()) {
            confirmPassword.error = "Password and confirm password must match"
            IconSnackBar.error(applicationContext, "Password and confirm password must match", resources, mainLayout).show()
            isValid = false
        }
        var phoneNumber = mobileNumber.text.toString()
        if (phoneNumber.isNotEmpty()) {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // the mobile number stays optional, but one that does not parse fails validation
            try {
                // A number without a leading + is read as a US number. The parsed result is
                // discarded: NewUser gets the raw text.
                phoneUtil.parse(phoneNumber, "US")
            } catch (e: NumberParseException) {
                // The message shown comes from the parse exception's localized text.
                mobileNumber.error = e.localizedMessage
                isValid = false
            }
        }
        if (email.text.toString().isEmpty()) {
            email.error = "Email Address cannot be empty"
            isValid = false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.text.toString()).matches()) {
            email.error = "Email Address must be a valid email address"
            isValid = false
        }
        // Both flags must be true. The mobile number is passed as typed, so it is an empty string
        // when left blank. preliminaryUser!! means a successful validation needs the intent to
        // have carried an OnboardingUser.
        return if (isValid && areTermsValid) {
            NewUser(
                    preliminaryUser!!,
                    username.text.toString(),
                    password.text.toString(),
                    phoneNumber,
                    electronicRecordsSwitch.isChecked,
                    email.text.toString()
            )
        } else {
            null
        }
    }

    /**
     * Shows the electronic-records consent only when the config provides its URL. The label then
     * opens that URL through Petram.router.web.
     */
    private fun configureElectronicRecords() {
        var linkElectronicRecords = findViewById<TextView>(R.id.label_electronic_records)
        var switchElectronicRecords = findViewById<SwitchCompat>(R.id.switch_electronic_records)
        var electronicRecordsUrl = Petram.config?.urls?.electronicRecordsUrl

        if (electronicRecordsUrl != null) {
            val onboardingLoginTextColor = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
            val secondaryColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

            val text = "I accept the app for receiving Electronic Records"
            val spannableString = SpannableString(text)
            spannableString.setSpan(ForegroundColorSpan(onboardingLoginTextColor), 0, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(secondaryColor), 31, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            linkElectronicRecords.setText(spannableString, TextView.BufferType.SPANNABLE)

            linkElectronicRecords.setOnClickListener {
                Petram.router.web(this, electronicRecordsUrl.toString())
            }
        } else {
            // INVISIBLE keeps the switch's space in the layout. Hidden this way, the switch is
            // still read by validate.
            switchElectronicRecords.visibility = View.INVISIBLE
            linkElectronicRecords.visibility = View.INVISIBLE
        }

    }


    /**
     * Unlike the electronic-records row, this row is never hidden. Its label opens termsOfUseUrl
     * from Petram.config.
     */
    private fun configureTermsOfUse() {


        var linkTermsOfUse = findViewById<TextView>(R.id.label_terms_of_use)
        val onboardingLoginTextColor = Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor)
        val secondaryColor = Color.parseColor(Petram.config!!.theme.secondaryColor)

        val text = "I accept the Terms Of Use"
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(onboardingLoginTextColor), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(secondaryColor), 13, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        linkTermsOfUse.setText(spannableString, TextView.BufferType.SPANNABLE)


        linkTermsOfUse.setOnClickListener {
            Petram.router.web(this, Petram.config!!.urls.termsOfUseUrl)
        }
    }

    /**
     * Builds a row with an indeterminate spinner and the given message, shows it as a dialog that
     * cannot be cancelled, and returns it. The caller owns dismissal, as submit, login and
     * fetchCurrentUser each show.
     */
    private fun showProgressDialog(message: String): AlertDialog {

        // We are creating only one LinearLayout and
        // setting orientation horizontally so that
        // all the views are displayed horizontally
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.HORIZONTAL

        // Here we are providing padding
        linearLayout.setPadding(30, 30, 30, 30)

        // Gravity means to pull the view in
        // particular position here we are using it for
        // pull the layout in center position
        linearLayout.gravity = Gravity.CENTER

        // Creating LinearLayout Parameters
        val llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Here we are applying gravity to layout parameters
        llParam.gravity = Gravity.CENTER

        // Applying LinkedLayoutParameters to LinearLayout
        linearLayout.layoutParams = llParam

        // Creating a new ProgressBar
        // (visual representative of progress)
        val progressBar = ProgressBar(this)

        // Setting that indeterminate as true
        // means, we are not aware of
        // how much time it will take to complete
        progressBar.isIndeterminate = true

        // Here we are setting padding to ProgressBar
        progressBar.setPadding(0, 0, 30, 0)

        // Setting layout parameters to ProgressBar
        progressBar.layoutParams = llParam

        // Now we are creating LinearLayout Parameter
        // which will be applied to TextView
        val textParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The same centring as llParam, but in a separate object for the TextView.
        textParam.gravity = Gravity.CENTER

        // Here we are creating textView
        val tvText = TextView(this)

        // Here we are setting message to
        // textView which is passed by the caller
        tvText.text = message

        // Setting color to the textView
        tvText.setTextColor(Color.parseColor("#000000"))

        // Setting font size to the textView
        tvText.textSize = 20f

        // Applying layout parameter to TextView
        tvText.layoutParams = textParam

        // finally adding progressBar and
        // textView to linearLayout
        linearLayout.addView(progressBar)
        linearLayout.addView(tvText)

        // Here we creating alert dialog builder
        val builder = AlertDialog.Builder(this)

        // By this we are disabling cancel feature of
        // progressBar using back button or by clicking
        // outside of dialog box
        builder.setCancelable(false)

        // Setting View to AlertDialog
        builder.setView(linearLayout)

        // Finally showing the progress dialog
        val dialog: AlertDialog = builder.create()
        // The dialog is shown here, and its window size is adjusted afterwards.
        dialog.show()

        // window can be null, and in that case the size change is skipped and the dialog keeps its
        // default size.
        val window = dialog.window

        // after that using the window we are setting
        // layout width and height
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            // copyFrom keeps the window's other attributes, so only width and height change to
            // wrap the spinner row.
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }

        // Returning the dialog so the caller can dismiss it
        return dialog
    }


}
