package com.dorvetor.petram

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dorvetor.petram.backend.Backend
import com.dorvetor.petram.models.Token
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Base of the app's tests: the backend stand-in on loopback, Petram pointed at it and emptied
 * before each test, and helpers to wait for network answers on the paused main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val backend: Backend get() = Backend.shared
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetApp() {
        backend.reset()
        Petram.host = backend.url
        Petram.setup(context)
        Petram.token = null
        Petram.user = null
        Petram.config = null
        Petram.application = null
        Petram.messagingToken = null
        Petram.messaging.logout(context)
        Petram.assignments.clear()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper until done() holds; fails after the time is up. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for a while, so answers that should not change anything have come. */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Config, application (and assignments when signed in) from the backend, as the app loads them. */
    fun loadApp() {
        var loaded = false
        Petram.load(context) { error -> check(error == null) { error!!.detail.toString() }; loaded = true }
        idleUntil { loaded }
    }

    /** Signs in through the backend as the login screen does, without the screen. */
    fun signIn(username: String = "alice", password: String = "Password1!") {
        var token: Token? = null
        Petram.api.login(context, username, password).observeForever { token = it.token }
        idleUntil { token != null }
        Petram.token = token
        Petram.storage.saveToken(context, token!!)
    }

    fun <T : Activity> launch(screen: Class<T>, intent: Intent = Intent(context, screen)): ActivityController<T> =
        Robolectric.buildActivity(screen, intent).setup()

    fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The screen that the activity starts next, once it has started one. */
    fun awaitStart(activity: Activity): Intent {
        var intent: Intent? = null
        idleUntil { intent = startedBy(activity); intent != null }
        return intent!!
    }

    fun snackbar(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    fun Activity.field(id: Int): TextInputEditText = findViewById(id)
}
