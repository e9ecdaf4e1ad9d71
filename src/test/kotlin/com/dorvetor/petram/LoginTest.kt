/*
 * Drives the login screens end to end under Robolectric and checks both the UI and the state the
 * app and backend keep afterwards. Most tests go through the private login helper, which loads the
 * app, fills the two fields and clicks the button. The click runs synchronously, so field errors
 * can be asserted at once, while network results need idleUntil or awaitStart. A successful login
 * is checked in memory on Petram, in Petram.storage, and in the backend's recorded tokens, push
 * tokens and events. The last test calls Api directly and observes its LiveData to check how each
 * error answer maps to an ErrorType.
 */
package com.dorvetor.petram

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.activities.MFAPasscodeActivity
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.backend.Backend
import com.dorvetor.petram.networking.Api
import com.dorvetor.petram.networking.Error
import com.dorvetor.petram.networking.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    /**
     * Returns the activity right after the click, so anything the click started asynchronously may
     * not have finished; callers wait with idleUntil or awaitStart before checking results.
     */
    private fun login(username: String, password: String): LoginActivity {
        loadApp()
        val activity = launch(LoginActivity::class.java).get()
        activity.field(R.id.input_email).setText(username)
        activity.field(R.id.input_password).setText(password)
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        return activity
    }

    @Test
    fun emptyFieldsShowBothErrorsAndSendNothing() {
        val activity = login("", "")
        assertEquals("Please enter your username.", activity.field(R.id.input_email).error)
        assertEquals("Please enter your password.", activity.field(R.id.input_password).error)
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(startedBy(activity))
    }

    @Test
    fun loginSavesSessionRegistersPushTokenAndReloadsHome() {
        // The messaging token must be set before login, because the test expects it to reach the
        // backend tied to the id of the user who just logged in.
        Petram.messagingToken = "push-1"
        val activity = login("alice", "Password1!")
        assertEquals(MainActivity::class.java.name, awaitStart(activity).component?.className)
        assertEquals("user-1", Petram.token?.userId)
        // The access token is looked up in the backend's token table and must map to the same
        // user, which shows the app kept the token the server issued.
        assertEquals("user-1", backend.tokens[Petram.token!!.accessToken])
        assertEquals(Petram.token!!.accessToken, Petram.storage.loadToken(context)?.accessToken)
        assertEquals("alice", Petram.user?.username)
        assertEquals("alice", Petram.storage.loadUser(context)?.username)
        // Push registration and the event arrive after MainActivity starts, so the test waits for
        // both; checking them at once could fail at random.
        idleUntil { backend.pushTokens.isNotEmpty() && backend.events.any { it.name == "logged_in" } }
        // Exactly one push token is expected, pairing the token set above with user-1; a second
        // registration would fail the list comparison.
        assertEquals(listOf(Backend.PushToken("push-1", "user-1")), backend.pushTokens)
        assertEquals("user-1", backend.events.first { it.name == "logged_in" }.userId)
    }

    @Test
    fun wrongPasswordShowsTheBackendsErrorAndStaysSignedOut() {
        val activity = login("alice", "wrong")
        idleUntil { snackbar(activity) != null }
        assertEquals("Wrong username or password.", snackbar(activity))
        // The failure event is awaited too, so the login call has fully ended before the state
        // checks below.
        idleUntil { backend.events.any { it.name == "login_failed" } }
        assertNull(Petram.token)
        assertNull(startedBy(activity))
    }

    @Test
    fun mfaUserGoesToPasscodeScreenWhichCompletesTheLogin() {
        // For this account, password login yields no token and starts MFAPasscodeActivity instead.
        // Its intent is reused to launch the passcode screen, so that screen gets whatever extras
        // the login screen passed.
        val intent = awaitStart(login("bob", "Password2!"))
        assertEquals(MFAPasscodeActivity::class.java.name, intent.component?.className)
        assertNull(Petram.token)
        val passcode = launch(MFAPasscodeActivity::class.java, intent).get()
        passcode.field(R.id.input_passcode).setText("246810")
        passcode.findViewById<TextView>(R.id.btn_submit).performClick()
        assertEquals(MainActivity::class.java.name, awaitStart(passcode).component?.className)
        assertEquals("user-2", Petram.token?.userId)
        assertEquals("bob", Petram.user?.username)
    }

    @Test
    fun passcodeScreenRejectsEmptyAndWrongPasscodes() {
        val intent = awaitStart(login("bob", "Password2!"))
        val passcode = launch(MFAPasscodeActivity::class.java, intent).get()
        val submit = passcode.findViewById<TextView>(R.id.btn_submit)
        // An empty passcode is caught on the device: the field error is set and no snackbar
        // appears, because nothing is sent.
        submit.performClick()
        assertEquals("Please enter your passcode.", passcode.field(R.id.input_passcode).error)
        settle()
        assertNull(snackbar(passcode))
        passcode.field(R.id.input_passcode).setText("111111")
        submit.performClick()
        idleUntil { snackbar(passcode) != null }
        assertEquals("Wrong passcode.", snackbar(passcode))
        assertNull(Petram.token)
        assertNull(startedBy(passcode))
    }

    @Test
    fun forgotDialogSendsTheNameToTheBackend() {
        loadApp()
        val activity = launch(LoginActivity::class.java).get()
        activity.findViewById<TextView>(R.id.link_forgot).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("alice@example.com")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idleUntil { snackbar(activity) != null }
        assertEquals("Please check your email.", snackbar(activity))
        assertEquals(listOf("user-1"), backend.forgotRequests)
    }

    @Test
    fun apiMapsErrorBodiesToTheirTypes() {
        // Turns a LiveData-returning Api call into a plain value. It observes forever, maps each
        // emission to its error, and idles the looper until the first emission has arrived, then
        // returns the mapped error.
        fun <T> answer(call: () -> androidx.lifecycle.LiveData<T>, error: (T) -> Error?): Error? {
            var result: Error? = null
            var done = false
            call().observeForever { result = error(it); done = true }
            idleUntil { done }
            return result
        }
        assertEquals(ErrorType.Unauthorized, answer({ Petram.api.login(context, "alice", "wrong") }) { it.error }?.type)
        assertEquals(ErrorType.MFAEnabled, answer({ Petram.api.login(context, "bob", "Password2!") }) { it.error }?.type)
        val notFound = answer({ Petram.api.onboardingLookup(context, "Clark", "1990-04-15", "E9999") }) { it.error }
        assertEquals(ErrorType.NotFound, notFound?.type)
        assertEquals("No onboarding record matches these details.", notFound?.detail)
        // A null error means the forgot request succeeded.
        assertNull(answer({ Petram.api.forgot(context, "bob") }) { it.error })
        // Nothing listens on port 1 of the loopback address, so the connection fails. The call
        // uses a fresh Api() rather than Petram.api, and the failure is expected as
        // ErrorType.Network.
        Petram.host = "http://127.0.0.1:1/"
        assertEquals(ErrorType.Network, answer({ Api().login(context, "alice", "Password1!") }) { it.error }?.type)
    }
}
