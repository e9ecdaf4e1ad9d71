/*
 * Runs the login screen. It themes the views from Petram.config, signs the user in, offers a
 * forgot-password dialog and, after a successful login, loads the current user. A click on the
 * login button calls login(), which validates the fields, hides the keyboard, shows a progress
 * dialog and observes Petram.api.login. An MFA error routes to the passcode screen, any other
 * error shows a snackbar, and success stores the token in Petram.storage and Petram.token before
 * fetchCurrentUser runs. fetchCurrentUser stores the user, may register the messaging token and
 * reloads through Petram.router, so the shared Petram singleton carries the session out of this
 * screen.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.input
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.networking.ErrorType
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.squareup.picasso.Picasso

/**
 * Every network call here returns something observed with this activity as lifecycle owner, so its
 * callback is tied to the activity's lifecycle.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Petram.config must be set before this screen is created, because every Petram.config!! below
     * throws if it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // toolbar
        setSupportActionBar(findViewById(R.id.toolbar))

        // layout background color
        val mainLayout = findViewById<View>(R.id.main_layout)
        // Color.parseColor throws IllegalArgumentException on a malformed theme string, and that
        // applies to each parse below.
        mainLayout?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.onboardingLoginBackgroundColor))

        // input layout colors
        val tintStates: Array<IntArray> = arrayOf(
            intArrayOf(android.R.attr.state_enabled)
        )

        // A single-state list tints the password visibility toggle with the secondary color
        // whenever the field is enabled.
        val tintList = ColorStateList(tintStates, intArrayOf(Color.parseColor(Petram.config!!.theme.secondaryColor)))

        val passwordInputLayout = findViewById<TextInputLayout>(R.id.input_password_layout)
        passwordInputLayout.setPasswordVisibilityToggleTintList(tintList)

        // company logo
        val companyLogo = mainLayout?.findViewById<ImageView>(R.id.img_logo)
        val appContext: Context? = applicationContext
        val packageManager: PackageManager? = appContext?.packageManager
        // Outside an incoming binder call, Binder.getCallingUid returns this process's own uid, so
        // the name looked up here is the one used as the package for the logo resource lookup.
        val packageName: String? = packageManager?.getNameForUid(Binder.getCallingUid())
        // getIdentifier returns 0 when no "logo" drawable exists, and getDrawable(0) then throws.
        // The !! only guards against null, not against a 0 id.
        val resourceId: Int? = resources?.getIdentifier("logo", "drawable", packageName)
        val drawable: Drawable? = resources?.getDrawable(resourceId!!)
        companyLogo?.setImageDrawable(drawable)
        // logoOnboardingUrl is preferred and companyLogoUrl is the fallback. The local logo
        // drawable serves as the Picasso placeholder, so it shows until the remote image loads and
        // stays if the load fails.
        Petram.config?.let { config ->
            config.assets.logoOnboardingUrl?.let { logoUrl ->
                Picasso.get().load(logoUrl.toString())
                    .placeholder(drawable!!)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(companyLogo)
            } ?: Picasso.get().load(config.assets.companyLogoUrl.toString())
                .placeholder(drawable!!)
                .fit()
                .centerInside()
                .noFade()
                .into(companyLogo)
        }

        // login button
        val btnLogin = mainLayout?.findViewById<MaterialButton>(R.id.btn_login)
        // Validation and the network call are all deferred to login().
        btnLogin?.setOnClickListener { login() }
        btnLogin?.setBackgroundTintList(Petram.config!!.theme.secondaryColorList())

        // close button
        val closeButton = mainLayout?.findViewById<ImageButton>(R.id.close_button)

        // A 30dp white times icon with 5dp padding.
        val closeDrawable = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_times)
            .color(IconicsColor.colorInt(Color.WHITE))
            .size(IconicsSize.dp(30))
            .padding(IconicsSize.dp(5))

        closeButton?.setImageDrawable(closeDrawable)
        closeButton?.setOnClickListener {
            // Closing leaves the login flow through the router's home route.
            Petram.router.home(this)
        }

        // forgot password link
        val forgotLink = mainLayout?.findViewById<TextView>(R.id.link_forgot)
        forgotLink?.setTextColor(Color.parseColor(Petram.config!!.theme.onboardingLoginTextColor))
        // The forgot link opens a dialog, and that dialog's input drives the password reset
        // request.
        forgotLink?.setOnClickListener { showForgotDialog() }

        // icon colors
        val emailUserDrawable = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_user)
            .color(IconicsColor.parse(Petram.config!!.theme.secondaryColor))
            .size(IconicsSize.dp(20)).padding(IconicsSize.dp(3))

        // The email field uses a user icon tinted with the secondary color, and the password field
        // below gets the same treatment with a lock icon.
        val inputEmailLayout = findViewById<TextInputLayout>(R.id.input_email_layout)
        inputEmailLayout.setStartIconDrawable(emailUserDrawable)
        inputEmailLayout.setDefaultHintTextColor(ColorStateList.valueOf(Color.BLACK))
        inputEmailLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        // The box stroke uses the secondary color, and the hint is black by default but takes the
        // secondary color list otherwise.
        inputEmailLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))

        val lockDrawable = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_lock)
            .color(IconicsColor.parse(Petram.config!!.theme.secondaryColor))
            .size(IconicsSize.dp(20))
            .padding(IconicsSize.dp(3))

        passwordInputLayout.setStartIconDrawable(lockDrawable)
        passwordInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(Color.BLACK))
        passwordInputLayout.setHintTextColor(Petram.config!!.theme.secondaryColorList())
        passwordInputLayout.setBoxStrokeColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
    }

    /**
     * Builds and shows a MaterialDialog with one text input, and the input's callback hands the
     * entered text to forgotPassword.
     */
    private fun showForgotDialog() {
        val dialogIcon = IconicsDrawable(applicationContext)
            .icon(FontAwesome.Icon.faw_lock)
            .color(IconicsColor.colorInt(Color.BLACK))
            .size(IconicsSize.dp(30))
            .padding(IconicsSize.dp(5))

        val dialog = MaterialDialog(this)
        dialog.setOnShowListener {
            // dialog custom colors
            if (Petram.config!!.theme.primaryColor == "#ffffff" || Petram.config!!.theme.primaryColor == "#fff") {
                val negativeButton = dialog.getActionButton(WhichButton.NEGATIVE)
                val positiveButton = dialog.getActionButton(WhichButton.POSITIVE)

                negativeButton.updateTextColor(Color.parseColor(
                    Petram.config!!.theme.secondaryColor
                ))

                positiveButton.updateTextColor(Color.parseColor(
                    Petram.config!!.theme.secondaryColor
                ))
            }
        }

        dialog.title(R.string.title_forgotLogin)
        dialog.message(R.string.message_enterUsername)
        dialog.icon(null, dialogIcon)
        // The callback ignores the dialog argument and forwards only the entered text.
        dialog.input(null, R.string.input_usernameEmail) { _, str ->
                this.forgotPassword(str.toString())
            }
        dialog.positiveButton(R.string.option_send)
        dialog.negativeButton(R.string.option_cancel)
        dialog.show()
    }

    /**
     * An empty value is rejected locally. Otherwise the attempt is tracked and the result of
     * Petram.api.forgot is shown as an error or success snackbar on the main layout.
     */
    private fun forgotPassword(usernameOrEmail: String) {
        val layout = findViewById<View>(R.id.main_layout)

        // Only an empty string is rejected, so input of spaces alone passes through to the API.
        if (usernameOrEmail.isEmpty()) {
            IconSnackBar.error(applicationContext, R.string.error_emptyEmail_usernameSpecified, resources, layout).show()
            return
        }

        Petram.analytics.track(AnalyticEvent.forgotLogin(applicationContext, usernameOrEmail))

        // A response with an error shows its detail and returns early, and any other response
        // counts as success.
        Petram.api.forgot(applicationContext, usernameOrEmail).observe(this, Observer { response ->
            response.error?.let { error ->
                IconSnackBar.error(applicationContext, error.detail, resources, layout).show()
                return@Observer
            }

            IconSnackBar.success(applicationContext, R.string.message_success_checkEmail, resources, layout).show()
        })
    }

    /**
     * Checks both fields without stopping at the first failure, so with both empty, both fields
     * show their error at once.
     */
    private fun validate(): Boolean {

        val username = getUsernameText()
        val password = getPasswordText()

        var valid = true

        // Only emptiness is checked. For example, "a" passes and so does " ", since neither value
        // is trimmed.
        if (username.isEmpty()) {
            findViewById<TextInputEditText>(R.id.input_email)
                .error = this.getText(R.string.error_validUsername)
            valid = false
        }

        if (password.isEmpty()) {
            findViewById<TextInputEditText>(R.id.input_password)
                .error = this.getText(R.string.error_validPassword)
            valid = false
        }

        return valid
    }

    private fun login() {
        if (!validate()) {
            return
        }

        // Requires a passing validate() first. The keyboard is then hidden for both fields, since
        // it may be attached through either window token.
        val manager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val usernameInput = findViewById<TextInputEditText>(R.id.input_email)
        val passwordInput = findViewById<TextInputEditText>(R.id.input_password)

        manager.hideSoftInputFromWindow(usernameInput.windowToken,0)
        manager.hideSoftInputFromWindow(passwordInput.windowToken, 0)

        // The dialog is not cancelable, so it stays until the first observer callback dismisses
        // it, whatever the outcome.
        val progressDialog = this.showLoginDialog()

        val username = usernameInput.text.toString()
        val password = passwordInput.text.toString()

        Petram.api.login(applicationContext, username, password)
            .observe(this, Observer { response ->
                progressDialog.dismiss()
                val layout = findViewById<View>(R.id.main_layout)
                response.error?.let { error ->
                    when (error.type) {
                        // An MFA error is not shown as a failure. The entered credentials and a
                        // completion title go to the passcode screen, and no loginFailed event is
                        // tracked.
                        ErrorType.MFAEnabled -> {
                            val options = MFAPasscodeActivityOptions("login", username, password, getText(R.string.title_completeLogin).toString(), true)
                            Petram.router.mfaPasscode(this, options)
                        }
                        else -> {
                            // Only non-MFA errors count as a failed login for analytics.
                            Petram.analytics.track(AnalyticEvent.loginFailed(applicationContext))
                            IconSnackBar.error(applicationContext, error.detail, resources, layout).show() }
                    }
                    return@Observer
                }

                // With no error the token is assumed present, and !! throws if it is not. It is
                // persisted, then set in memory, then used to fetch the user.
                Petram.storage.saveToken(applicationContext, response.token!!)
                Petram.token = response.token!!
                this.fetchCurrentUser(response.token!!)
            })
    }

    /**
     * Loads the user by the token's userId. On success it persists the user, sets Petram.user,
     * optionally registers the messaging token, tracks the login and reloads through the router.
     */
    private fun fetchCurrentUser(token: Token) {
        val layout = findViewById<View>(R.id.main_layout)

        Petram.api.currentUser(applicationContext, token.userId)
            .observe(this, Observer { response->
                response.error?.let { error ->
                    IconSnackBar.error(applicationContext, error.detail, resources, layout).show();
                    return@Observer
                }

                Petram.storage.saveUser(applicationContext, response.user!!)
                Petram.user = response.user!!

                // Registration needs a messaging token and runs only when Petram.customClient is
                // false. The lambda's token shadows the method's Token parameter.
                Petram.messagingToken?.let { token ->
                    if (!Petram.customClient) {
                        Petram.api.registerToken(applicationContext, token)
                    }
                }

                Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))
                // Reloading through the router happens only after the user is stored, so the next
                // screen can read Petram.user.
                Petram.router.reload(this)
            })
    }

    /**
     * Each getter reads the field's current text on every call.
     */
    private fun getUsernameText(): String =
        findViewById<TextInputEditText>(R.id.input_email).text.toString()

    private fun getPasswordText(): String =
        findViewById<TextInputEditText>(R.id.input_password).text.toString()

    /**
     * Builds a spinner beside the text "logging in" in code and shows it at once. The caller owns
     * the returned dialog and must dismiss it.
     */
    private fun showLoginDialog(): AlertDialog {
        val context = this

        val loadingLayout = LinearLayout(context)

        loadingLayout.orientation = LinearLayout.HORIZONTAL
        // The padding values are raw pixels, not dp.
        loadingLayout.setPadding(30, 30, 30, 30)
        loadingLayout.gravity = Gravity.CENTER
        loadingLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                this.gravity = Gravity.CENTER
            }

        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0);
        // The progress bar reuses the container's own LayoutParams instance, which carries
        // WRAP_CONTENT and center gravity.
        progressBar.layoutParams = loadingLayout.layoutParams

        val loadingText = TextView(context)
        loadingText.text = this.getString(R.string.message_loggingIn)
        loadingText.setTextColor(Color.parseColor("#000000"))
        loadingText.textSize = 20f;
        loadingText.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply { this.gravity = Gravity.CENTER }

        loadingLayout.addView(progressBar)
        loadingLayout.addView(loadingText)

        // setCancelable(false) blocks back-press and outside-tap dismissal.
        val dialog = AlertDialog.Builder(context)
        dialog.setCancelable(false)
        dialog.setView(loadingLayout)

        val alertDialog = dialog.create()
        alertDialog.show()

        val window = alertDialog.window
        // After show(), the window attributes are copied, set to WRAP_CONTENT in both dimensions
        // and written back, so the dialog is sized to its content.
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }

        return alertDialog
    }
}
