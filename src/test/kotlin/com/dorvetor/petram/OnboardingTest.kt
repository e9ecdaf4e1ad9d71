/*
 * Tests the three onboarding screens: the record lookup on OnboardingActivity, SignupActivity for
 * an employee whose record was found, and NewUserActivity for someone with no record. A lookup
 * that finds a record starts SignupActivity with a serialized OnboardingUser extra. Repeated
 * misses raise a new-hire prompt, whose yes button starts NewUserActivity with a ProvisionalUser
 * passed as JSON. The signup tests launch their screens directly with those extras, then check
 * field errors, the users the backend holds and the sign-in state. A shared badPasswords table,
 * zipped by position with messages, checks the password rules both in Config and on both forms.
 */
package com.dorvetor.petram

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.activities.NewUserActivity
import com.dorvetor.petram.activities.OnboardingActivity
import com.dorvetor.petram.activities.SignupActivity
import com.dorvetor.petram.models.Config.PasswordError
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.ProvisionalUser
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OnboardingTest : AppTest() {

    /**
     * These view helpers let a test set several fields or switches in one call. An id missing from
     * the layout makes findViewById return null, and the call then fails the test.
     */
    private fun Activity.fill(vararg values: Pair<Int, String>) = values.forEach { (id, text) -> field(id).setText(text) }
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()
    private fun Activity.switchOn(vararg ids: Int) = ids.forEach { findViewById<SwitchCompat>(it).isChecked = true }

    private fun onboarding(): OnboardingActivity {
        loadApp()
        return launch(OnboardingActivity::class.java).get()
    }

    /**
     * Name and birth date are fixed, so only the secret changes between calls. The wait ends when
     * the latest dialog is no longer showing or is a MaterialDialog, which covers both a finished
     * lookup and an opened new-hire prompt.
     */
    private fun lookup(activity: Activity, secret: String) {
        activity.fill(R.id.input_last_name to "Clark", R.id.input_dob to "1990-04-15", R.id.input_secret to secret)
        activity.click(R.id.btn_next)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false || ShadowDialog.getLatestDialog() is MaterialDialog }
    }

    /**
     * Picks the newest MaterialDialog among every dialog shown so far, or null when there is none,
     * which the tests read as no prompt yet. ShadowDialog.reset() clears this history.
     */
    private fun newHirePrompt() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().lastOrNull()

    /**
     * Launches signup as it would be after a found record, with an OnboardingUser under the same
     * "preliminary_user" key the lookup test reads.
     */
    private fun signup(): SignupActivity {
        loadApp()
        val carol = OnboardingUser("onboarding-1", "Carol", "Clark", "carol@example.com")
        return launch(SignupActivity::class.java, Intent(context, SignupActivity::class.java).putExtra("preliminary_user", carol)).get()
    }

    /**
     * NewUserActivity receives its ProvisionalUser as a JSON string under "provisional_user", the
     * same extra the new-hire prompt builds.
     */
    private fun newUser(): NewUserActivity {
        loadApp()
        val json = Gson().toJson(ProvisionalUser("Dunn", "1995-02-03", "N77"))
        return launch(NewUserActivity::class.java, Intent(context, NewUserActivity::class.java).putExtra("provisional_user", json)).get()
    }

    @Test
    fun lookupWithEmptyFieldsShowsEachFieldsErrorAndSendsNothing() {
        val activity = onboarding()
        activity.click(R.id.btn_next)
        assertEquals("Please enter your last name.", activity.field(R.id.input_last_name).error)
        assertEquals("Please enter your date of birth.", activity.field(R.id.input_dob).error)
        assertEquals("Please enter your Employee ID.", activity.field(R.id.input_secret).error)
        // lookupAttempts stays 0, so a lookup rejected for empty fields does not count toward the
        // new-hire prompt.
        assertEquals(0, activity.lookupAttempts)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun foundRecordOpensSignupWithThePreliminaryUser() {
        val activity = onboarding()
        lookup(activity, "e1001")
        val intent = awaitStart(activity)
        assertEquals(SignupActivity::class.java.name, intent.component?.className)
        val user = intent.getSerializableExtra("preliminary_user") as OnboardingUser
        assertEquals("onboarding-1", user.id)
        assertEquals("carol@example.com", user.emailAddress)
    }

    @Test
    fun newHirePromptComesAfterTheConfiguredFailuresAndYesOpensNewUser() {
        val activity = onboarding()
        // The first two misses each show the backend's not-found message and no prompt; the third
        // miss shows the prompt, so in this setup the prompt comes after three failures.
        repeat(2) {
            lookup(activity, "E9999")
            idleUntil { snackbar(activity) != null }
            assertEquals("No onboarding record matches these details.", snackbar(activity))
            assertNull(newHirePrompt())
        }
        lookup(activity, "E9999")
        val prompt = newHirePrompt()!!
        assertEquals("Are you a new hire?", prompt.findViewById<TextView>(R.id.md_text_title).text.toString())
        prompt.getActionButton(WhichButton.POSITIVE).performClick()
        // The intent is read right after the click with no waiting, so the yes button must start
        // NewUserActivity at once.
        val intent = startedBy(activity)!!
        assertEquals(NewUserActivity::class.java.name, intent.component?.className)
        val provisional = Gson().fromJson(intent.getStringExtra("provisional_user"), ProvisionalUser::class.java)
        // The provisional user carries the three lookup values exactly as entered.
        assertEquals(listOf("Clark", "1990-04-15", "E9999"), listOf(provisional.lastName, provisional.dob, provisional.secret))
    }

    @Test
    fun decliningTheNewHirePromptStartsTheCountAgain() {
        val activity = onboarding()
        repeat(3) { lookup(activity, "E9999") }
        // Declining starts the count over: after one more miss the count is 1 and no prompt
        // appears. ShadowDialog.reset() first drops the old prompt from the shown dialogs, so
        // newHirePrompt() can only find a new one.
        newHirePrompt()!!.getActionButton(WhichButton.NEGATIVE).performClick()
        ShadowDialog.reset()
        lookup(activity, "E9999")
        assertNull(newHirePrompt())
        assertEquals(1, activity.lookupAttempts)
    }

    @Test
    fun signupCreatesTheEmployeesAccountAndSignsIn() {
        val activity = signup()
        // The username field starts out holding the preliminary user's email.
        assertEquals("carol@example.com", activity.field(R.id.input_username).text.toString())
        activity.fill(R.id.input_username to "carolc", R.id.input_password to "Welcome1!",
            R.id.input_confirm_password to "Welcome1!", R.id.input_mobile to "+1 415 555 0100")
        activity.switchOn(R.id.switch_terms_of_use, R.id.switch_electronic_records)
        activity.click(R.id.btn_submit)
        assertEquals(MainActivity::class.java.name, awaitStart(activity).component?.className)
        // single() also fails if the signup created more than one user with this username.
        val created = backend.users.single { it.username == "carolc" }
        // The created account keeps the email and first name from the preliminary user, even
        // though the username was typed over.
        assertEquals(listOf("Welcome1!", "carol@example.com", "Carol"), listOf(created.password, created.email, created.firstName))
        assertEquals(created.id, Petram.token?.userId)
        assertEquals("carolc", Petram.user?.username)
        idleUntil { backend.events.any { it.name == "completed_onboarding" } }
    }

    @Test
    fun signupShowsEveryInvalidFieldAndSendsNothing() {
        val activity = signup()
        // Each field breaks one rule, and all the errors are expected together, so validation does
        // not stop at the first bad field. The mobile error text is only checked to be non-empty.
        activity.fill(R.id.input_username to "carol", R.id.input_email to "carol@", R.id.input_password to "Welcome1!",
            R.id.input_confirm_password to "Welcome2!", R.id.input_mobile to "not a number")
        activity.click(R.id.btn_submit)
        assertEquals("Username must be at least 6 characters", activity.field(R.id.input_username).error)
        assertEquals("Email Address must be a valid email address", activity.field(R.id.input_email).error)
        assertEquals("Password and confirm password must match", activity.field(R.id.input_confirm_password).error)
        assertEquals(true, activity.field(R.id.input_mobile).error?.isNotEmpty())
        settle()
        // The backend holds two users before any signup, so an unchanged count shows nothing was
        // created.
        assertEquals(2, backend.users.size)
        assertNull(startedBy(activity))
    }

    @Test
    fun signupWithoutTermsIsRefused() {
        val activity = signup()
        activity.fill(R.id.input_username to "carolc", R.id.input_password to "Welcome1!", R.id.input_confirm_password to "Welcome1!")
        activity.click(R.id.btn_submit)
        idleUntil { snackbar(activity) != null }
        // Refusing the terms shows a snackbar rather than a field error, and no user is added.
        assertEquals("You must agree to the terms of use before proceeding.", snackbar(activity))
        settle()
        assertEquals(2, backend.users.size)
    }

    @Test
    fun newUserCreatesTheAccountAndSignsInWithTheEnteredPassword() {
        val activity = newUser()
        activity.fill(R.id.input_first_name to "Dana", R.id.input_last_name to "Dunn", R.id.input_email to "dana@example.com",
            R.id.input_password to "Welcome1!", R.id.input_confirm_password to "Welcome1!")
        activity.switchOn(R.id.switch_terms_of_use, R.id.switch_electronic_records)
        activity.click(R.id.btn_submit)
        assertEquals(MainActivity::class.java.name, awaitStart(activity).component?.className)
        // For a new user, the entered email also becomes the username.
        val created = backend.users.single { it.username == "dana@example.com" }
        assertEquals(listOf("Welcome1!", "Dana", "Dunn"), listOf(created.password, created.firstName, created.lastName))
        assertEquals(created.id, Petram.token?.userId)
        assertEquals("dana@example.com", Petram.user?.email)
    }

    @Test
    fun newUserShowsEveryInvalidFieldAndSendsNothing() {
        val activity = newUser()
        // First and last name are left blank, and both fields are expected to carry the same
        // message. The 4-character password gets the length error, and the confirm field gets the
        // mismatch error.
        activity.fill(R.id.input_email to "dana", R.id.input_password to "Ab1!", R.id.input_confirm_password to "Ab1?")
        activity.switchOn(R.id.switch_terms_of_use)
        activity.click(R.id.btn_submit)
        assertEquals("Please enter your last name.", activity.field(R.id.input_first_name).error)
        assertEquals("Please enter your last name.", activity.field(R.id.input_last_name).error)
        assertEquals("Email Address must be a valid email address", activity.field(R.id.input_email).error)
        assertEquals("Password must be at least 8 characters long.", activity.field(R.id.input_password).error)
        assertEquals("Password and confirm password must match.", activity.field(R.id.input_confirm_password).error)
        settle()
        assertEquals(2, backend.users.size)
    }

    /**
     * Each bad password breaks exactly one rule, listed in the order the rules are reported. For
     * example, "Pass1!" has 6 characters and fails on length before anything else, and "Password
     * 1" fails the symbol rule, so a space does not count as a symbol.
     */
    private val badPasswords = listOf(
        "Pass1!" to PasswordError.MinimumLengthError, "password1!" to PasswordError.RequireUppercaseError,
        "PASSWORD1!" to PasswordError.RequireLowercaseError, "Password 1" to PasswordError.RequireSymbolError,
        "Password!!" to PasswordError.RequireNumberError)

    @Test
    fun passwordRulesReportTheFirstBrokenRule() {
        loadApp()
        val rules = Petram.config!!.password
        // The password is passed as the assertion message, so a failure names the password that
        // got the wrong result.
        badPasswords.forEach { (password, error) -> assertEquals(password, error, rules.validate(password)) }
        // "Passwo1!" has exactly 8 characters, the shortest length that passes.
        assertNull(rules.validate("Passwo1!"))
        // Non-ASCII letters do not cause a rejection, and the hyphen meets the symbol rule.
        assertNull(rules.validate("Ünïcode-Pässwörd9"))
    }

    /**
     * The messages line up with badPasswords by position; zip pairs them, so reordering one list
     * without the other breaks both form tests.
     */
    private val messages = listOf("Password must be at least 8 characters long.", "Password must contain an uppercase letter.",
        "Password must contain a lowercase letter.", "Password must contain a symbol.", "Password must contain a number.")

    @Test
    fun signupShowsTheMessageOfEachBrokenPasswordRule() {
        val activity = signup()
        badPasswords.zip(messages).forEach { (bad, message) ->
            activity.fill(R.id.input_password to bad.first, R.id.input_confirm_password to bad.first)
            // The error is cleared before each click, so a message left over from the previous
            // password cannot make the assertion pass.
            activity.field(R.id.input_password).error = null
            activity.click(R.id.btn_submit)
            assertEquals(message, activity.field(R.id.input_password).error)
        }
    }

    @Test
    fun newUserShowsTheMessageOfEachBrokenPasswordRule() {
        val activity = newUser()
        badPasswords.zip(messages).forEach { (bad, message) ->
            activity.fill(R.id.input_password to bad.first, R.id.input_confirm_password to bad.first)
            // Cleared for the same reason as in the signup loop: only the error set by this click
            // should be compared.
            activity.field(R.id.input_password).error = null
            activity.click(R.id.btn_submit)
            assertEquals(message, activity.field(R.id.input_password).error)
        }
    }
}
