package com.dorvetor.petram

import android.app.Activity
import android.content.Context
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.AssignmentStatus
import com.dorvetor.petram.models.AssignmentTask
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.networking.observeOnce

/**
 * The signed-in user's assignments. The active task is the first task not done of the first
 * assignment not finished.
 */
class Assignments {
    private var loaded: List<Assignment>? = null

    val activeTask: AssignmentTask?
        get() = loaded?.firstOrNull { it.status != AssignmentStatus.Finished }?.tasks?.firstOrNull { !it.done }

    /**
     * Null until the first successful load.
     */
    fun assignments(): List<Assignment>? = loaded

    fun assignment(id: String): Assignment? = loaded?.firstOrNull { it.id == id }

    /**
     * A failed load keeps the list held so far.
     */
    fun load(context: Context, done: (() -> Unit)? = null) {
        Petram.api.assignments(context).observeOnce { response ->
            if (response.error == null) loaded = response.assignments
            done?.invoke()
        }
    }

    /**
     * Completes the active task when it waits for this component; the backend answers with the
     * updated assignments, so the next task becomes active.
     */
    fun componentActioned(activity: Activity, componentId: String) {
        val task = activeTask ?: return
        if (task.taskType != AssignmentTaskType.ComponentActioned || task.taskData.componentId != componentId) return
        Petram.api.completeTask(activity.applicationContext, task.id).observeOnce { response ->
            if (response.error == null) loaded = response.assignments
        }
    }

    fun clear() {
        loaded = null
    }
}
