package com.dorvetor.petram.models

import android.app.Activity
import android.content.Context

import com.dorvetor.petram.Petram

class Action(val id: String, val type: ActionType, val title: String?) {

    /** Called after the action ran, e.g. so a page can rebuild what depends on the login state. */
    @Transient
    var onActionPerformed: (() -> Unit)? = null

    /** Login is offered only while logged out, Logout only while logged in. */
    fun visible(context: Context): Boolean = when (type) {
        ActionType.Login -> !Petram.isLoggedIn()
        ActionType.Logout -> Petram.isLoggedIn()
    }

    fun perform(activity: Activity) {
        when (type) {
            ActionType.Login -> Petram.router.login(activity)
            ActionType.Logout -> Petram.logout(activity)
        }
        onActionPerformed?.invoke()
    }
}

enum class ActionType { Login, Logout }
