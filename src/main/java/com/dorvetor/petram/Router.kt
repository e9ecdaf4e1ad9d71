/*
 * Each method builds an Intent for one screen and starts it from the given activity, passing what
 * the screen needs as extras: ids as strings, a provisional user as Gson JSON, and options and
 * attribution as Serializable objects. Page, inbox, assignment and card screens go through child,
 * while home, login, onboarding, new user and passcode screens start without the back-button
 * extra. Only reload waits for anything: it runs Petram.load first and starts the home screen from
 * its callback.
 */
package com.dorvetor.petram

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.dorvetor.petram.activities.AssignmentsActivity
import com.dorvetor.petram.activities.CardDetailActivity
import com.dorvetor.petram.activities.InboxActivity
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.activities.MFAPasscodeActivity
import com.dorvetor.petram.activities.MFAPasscodeActivityOptions
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.activities.NewUserActivity
import com.dorvetor.petram.activities.OnboardingActivity
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.ProvisionalUser
import com.google.gson.Gson

/**
 * Opens the app's screens. Screens opened as children of another screen get show_back_button.
 */
class Router {
    fun home(activity: Activity) {
        // FLAG_ACTIVITY_CLEAR_TOP clears the screens above a MainActivity already in this task, so
        // they leave the back stack instead of staying under a new copy.
        activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    fun page(activity: Activity, pageId: String) {
        // MainActivity reads page_id and shows that page instead of the home page.
        activity.startActivity(child(activity, MainActivity::class.java).putExtra("page_id", pageId))
    }

    fun login(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }

    fun onboarding(activity: Activity) {
        activity.startActivity(Intent(activity, OnboardingActivity::class.java))
    }

    fun onboardNewUser(activity: Activity, provisionalUser: ProvisionalUser) {
        // The provisional user travels as a JSON string built by Gson, not as a Serializable
        // object.
        activity.startActivity(Intent(activity, NewUserActivity::class.java)
            .putExtra("provisional_user", Gson().toJson(provisionalUser)))
    }

    fun mfaPasscode(activity: Activity, options: MFAPasscodeActivityOptions) {
        // MFAPasscodeActivity reads the options back with getSerializableExtra under the same key.
        activity.startActivity(Intent(activity, MFAPasscodeActivity::class.java).putExtra("options", options))
    }

    fun inbox(activity: Activity) {
        activity.startActivity(child(activity, InboxActivity::class.java))
    }

    fun assignments(activity: Activity) {
        activity.startActivity(child(activity, AssignmentsActivity::class.java))
    }

    fun assignmentDetail(activity: Activity?, assignmentId: String) {
        // With no activity nothing is opened.
        activity ?: return
        // This opens the same screen as the list, but the assignment_id extra makes
        // AssignmentsActivity show only that assignment.
        activity.startActivity(child(activity, AssignmentsActivity::class.java).putExtra("assignment_id", assignmentId))
    }

    fun cardDetail(activity: Activity, card: Card, attribution: Attribution?) {
        // Only the ids travel, because CardDetailActivity looks the card up again by both ids in
        // Petram.application. The attribution may be null.
        activity.startActivity(child(activity, CardDetailActivity::class.java)
            .putExtra("card_id", card.cardId)
            .putExtra("template_id", card.templateId)
            .putExtra("attribution", attribution))
    }

    /**
     * Opens the url in whatever app handles it; with none installed only a warning is logged.
     */
    fun web(activity: Activity, url: String) {
        try {
            // This intent names no target class, so starting it throws when no installed app
            // handles the url.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("Router", "No app opens $url", e)
        }
    }

    fun settings(activity: Activity) {
        // This opens the system details screen for this app; the uri needs the package: scheme
        // with this app's package name.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${activity.packageName}")))
    }

    /**
     * Loads config, application and assignments again, then starts home in a fresh task (also
     * when loading failed: the home screen then loads what is missing itself).
     */
    fun reload(activity: Activity) {
        Petram.load(activity.applicationContext) {
            // NEW_TASK together with CLEAR_TASK drops every screen in the task, so no screen built
            // for the previous session stays on the back stack.
            activity.startActivity(Intent(activity, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * This is used by page, inbox, assignments, assignmentDetail and cardDetail.
     */
    private fun child(activity: Activity, screen: Class<*>) =
        Intent(activity, screen).putExtra("show_back_button", true)
}
