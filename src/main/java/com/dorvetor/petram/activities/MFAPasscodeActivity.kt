/*
 * Passcode login runs two backend calls in order. submit sends the username and password from the
 * options together with the passcode, and a returned token starts fetchCurrentUser. Each result is
 * saved to storage and to Petram before the next step. The last step registers the messaging token
 * and reloads the app into a fresh task. Any failure shows an error snackbar and leaves the user
 * on this screen.
 */
package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.ui.misc.IconSnackBar

/**
 * Second login step for users with MFA: the credentials come in the "options" extra, the user
 * types the passcode. Success ends like a plain login in LoginActivity.
 */
class MFAPasscodeActivity : AppCompatActivity() {
    private lateinit var options: MFAPasscodeActivityOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mfa_passcode)
        // This cast throws when the extra is missing; Router.mfaPasscode puts it under this key.
        options = intent.getSerializableExtra("options") as MFAPasscodeActivityOptions

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Config must already be loaded, as for LoginActivity.
        val theme = Petram.config!!.theme
        toolbar.setBackgroundColor(Color.parseColor(theme.onboardingLoginBackgroundColor))
        val mainLayout = findViewById<View>(R.id.main_layout)
        mainLayout.setBackgroundColor(Color.parseColor(theme.onboardingLoginBackgroundColor))

        val title = mainLayout.findViewById<TextView>(R.id.txt_title)
        title.text = options.title
        title.setTextColor(Color.parseColor(theme.onboardingLoginTextColor))

        val submitButton = mainLayout.findViewById<MaterialButton>(R.id.btn_submit)
        submitButton.backgroundTintList = theme.secondaryColorList()
        submitButton.setOnClickListener { submit() }
    }

    private fun submit() {
        val passcodeInput = findViewById<TextInputEditText>(R.id.input_passcode)
        val passcode = passcodeInput.text.toString()
        // An empty passcode gets an error on the field, and no request is sent.
        if (passcode.isEmpty()) {
            passcodeInput.error = getText(R.string.error_emptyPasscode)
            return
        }

        // With this activity as lifecycle owner, responses arrive only while it is at least
        // started, and the observer is dropped when it is destroyed.
        Petram.api.login(applicationContext, options.username, options.password, passcode)
            .observe(this, Observer { response ->
                response.error?.let { error ->
                    Petram.analytics.track(AnalyticEvent.loginFailed(applicationContext))
                    // Only failures are tracked here; logged_in is tracked after the user is
                    // fetched.
                    IconSnackBar.error(applicationContext, error.detail, resources, findViewById(R.id.main_layout)).show()
                    return@Observer
                }

                // The token is stored before the user is fetched, so a later Petram.setup restores
                // it even if the user fetch fails.
                Petram.storage.saveToken(applicationContext, response.token!!)
                Petram.token = response.token!!
                fetchCurrentUser(response.token!!)
            })
    }

    private fun fetchCurrentUser(token: Token) {
        // The user id comes from the token just received, because this login has not set
        // Petram.user yet.
        Petram.api.currentUser(applicationContext, token.userId)
            .observe(this, Observer { response ->
                response.error?.let { error ->
                    IconSnackBar.error(applicationContext, error.detail, resources, findViewById(R.id.main_layout)).show()
                    return@Observer
                }

                Petram.storage.saveUser(applicationContext, response.user!!)
                Petram.user = response.user!!
                // The push token is sent only when one has arrived and customClient is false. The
                // result of this call is not observed.
                Petram.messagingToken?.let { messagingToken ->
                    if (!Petram.customClient) {
                        Petram.api.registerToken(applicationContext, messagingToken)
                    }
                }

                Petram.analytics.track(AnalyticEvent.loggedIn(applicationContext))
                // reload fetches config, application and assignments for the new session. It then
                // restarts the task at the home screen, which removes this screen and every
                // earlier one.
                Petram.router.reload(this)
            })
    }
}
