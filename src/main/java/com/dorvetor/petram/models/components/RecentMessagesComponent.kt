/*
 * A recent-messages block that is visible only to a logged-in user with at least one recent
 * message.
 */
package com.dorvetor.petram.models.components

import android.content.Context

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class RecentMessagesComponent(
    id: String,
    name: String,
    type: String,
    val messageCount: Int
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.RecentMessages

    /**
     * Login is checked first, so messaging is never queried for a signed-out user.
     */
    fun visible(context: Context): Boolean {
        return if (!Petram.isLoggedIn()) false else Petram.messaging.recent(context).isNotEmpty()
    }
}
