/*
 * Every factory goes through event, which starts the map with the signed-in user's id. It then
 * copies each pair whose value is non-null, so a given pair with the same key replaces an earlier
 * value. componentActioned merges the attribution metadata last, so its keys replace any standard
 * property of the same name.
 */
package com.dorvetor.petram.models

import android.content.Context

import com.dorvetor.petram.Petram

/** An event posted to the backend; properties with no value are left out. */
class AnalyticEvent(val name: String, val properties: HashMap<String, String>) {

    companion object {
        fun componentActioned(context: Context, component: Component, attribution: Attribution?): AnalyticEvent {
            val event = event("component_actioned",
                "component_id" to component.id,
                "component_name" to component.name,
                "component_type" to component.componentType().name,
                "page" to attribution?.page,
                "component" to attribution?.component,
                "message" to attribution?.message,
                "sub_type" to attribution?.subType)
            // For example, metadata holding a page key replaces the page value taken from the
            // attribution.
            attribution?.metadata?.let { event.properties.putAll(it) }
            return event
        }

        fun messageOpened(context: Context, message: Message) = event("message_opened", "message_id" to message.messageID)

        fun completedOnboarding(context: Context, userId: String) = event("completed_onboarding", "user_id" to userId)

        fun loggedIn(context: Context) = event("logged_in")

        fun forgotLogin(context: Context, usernameOrEmail: String) =
            event("forgot_login", "username_or_email" to usernameOrEmail)

        fun loginFailed(context: Context) = event("login_failed")

        fun onboardingLookup(context: Context) = event("onboarding_lookup")

        /** The signed-in user's id, when there is one, goes with every event unless given. */
        private fun event(name: String, vararg properties: Pair<String, String?>): AnalyticEvent {
            val map = hashMapOf<String, String>()
            Petram.user?.let { map["user_id"] = it.id }
            // Null values are skipped; for example, an attribution with no message leaves out the
            // message key instead of sending null.
            properties.forEach { (key, value) -> if (value != null) map[key] = value }
            return AnalyticEvent(name, map)
        }
    }
}
