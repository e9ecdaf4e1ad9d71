/*
 * An assignment's state is derived from its tasks and due date each time it is asked for. status
 * counts the done tasks, while urgency and the due text compare the due date with the current
 * time. The two description methods turn these values into localized resource strings.
 */
package com.dorvetor.petram.models

import android.app.Activity
import android.text.format.DateFormat

import com.dorvetor.petram.R

import java.util.Date
import java.util.concurrent.TimeUnit

class Assignment(
    val id: String,
    val title: String?,
    val description: String,
    val outlineColor: String?,
    val glyph: Glyph?,
    val dueDate: Date?,
    val tasks: Array<AssignmentTask>
) {
    /** Follows the tasks: all done (or none to do) Finished, none done NotStarted, else InProgress. */
    val status: AssignmentStatus
        get() = when {
            tasks.all { it.done } -> AssignmentStatus.Finished
            tasks.none { it.done } -> AssignmentStatus.NotStarted
            else -> AssignmentStatus.InProgress
        }

    /** Not finished and due within two days from now, or already overdue. */
    fun isUrgentlyDue(): Boolean {
        val due = dueDate ?: return false
        return status != AssignmentStatus.Finished &&
                due.time - System.currentTimeMillis() < TimeUnit.DAYS.toMillis(2)
    }

    fun taskDescription(activity: Activity): String =
        activity.getString(R.string.assignment_tasks_done, tasks.count { it.done }, tasks.size)

    fun dueDateDescription(activity: Activity): String {
        val due = dueDate ?: return activity.getString(R.string.assignment_no_due_date)
        val date = DateFormat.getMediumDateFormat(activity).format(due)
        // A finished assignment with a past date still reads as due on that date, not overdue.
        return if (status != AssignmentStatus.Finished && due.before(Date())) {
            activity.getString(R.string.assignment_overdue, date)
        } else {
            activity.getString(R.string.assignment_due, date)
        }
    }
}

enum class AssignmentStatus { NotStarted, InProgress, Finished }
