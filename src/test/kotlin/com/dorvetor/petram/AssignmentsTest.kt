/*
 * Tests assignments against the test backend: AssignmentsActivity as a full list and as a single
 * assignment, how status and urgency follow from tasks and due dates, which task is active, and
 * that only actioning a component of the active task completes it. State is seeded by adding
 * completions to backend.completedTasks before signing in and loading, so the app learns of them
 * the way it loads them. complete() adds more completions later and reloads only the assignments.
 */
package com.dorvetor.petram

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.activities.AssignmentsActivity
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.backend.Backend
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.AssignmentStatus
import com.dorvetor.petram.models.AssignmentTask
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.TaskData
import com.dorvetor.petram.ui.assignments.AssignmentItem
import com.dorvetor.petram.ui.components.LinkItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date
import java.util.concurrent.TimeUnit

class AssignmentsTest : AppTest() {

    /**
     * Completions are added for user-1, the user that signIn() logs in as (see the completion
     * recorded in actioningTheTaskComponentCompletesIt), and before loadApp, which fetches
     * assignments only when signed in.
     */
    private fun signedInApp(vararg done: String) {
        done.forEach { backend.completedTasks.add(Backend.CompletedTask("user-1", it)) }
        signIn()
        loadApp()
    }

    /**
     * Without an assignment_id extra the screen lists all assignments; the short settle lets the
     * list fill before it is read.
     */
    private fun list(intent: Intent = Intent(context, AssignmentsActivity::class.java)): Pair<AssignmentsActivity, RecyclerView> {
        val activity = launch(AssignmentsActivity::class.java, intent).get()
        settle(200)
        return activity to activity.findViewById(R.id.listView)
    }

    /**
     * Returns assignment ids in adapter order; the cast fails if any row is not an AssignmentItem.
     */
    private fun RecyclerView.ids() = (adapter as GroupAdapter<*>).let { a ->
        (0 until a.itemCount).map { (a.getItem(it) as AssignmentItem).assignment.id }
    }

    /**
     * Fails via !! when the row at that position has no laid-out view holder.
     */
    private fun RecyclerView.card(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listsAssignmentsAndOpensDetail() {
        signedInApp("task-card")
        val (activity, list) = list()
        assertEquals("Assignments", activity.title)
        assertEquals(listOf("assignment-first-week", "assignment-setup"), list.ids())
        // With only task-card done, the card in row 1 (assignment-setup) reports one of its three
        // tasks done.
        assertEquals("1 of 3 tasks done", list.card(1).findViewById<TextView>(R.id.tvTaskDescription).text)

        // Tapping a card in the full list opens AssignmentsActivity again for just that
        // assignment, passed in the assignment_id extra.
        list.card(1).findViewById<View>(R.id.assignmentCard).performClick()
        val detail = startedBy(activity)!!
        assertEquals(AssignmentsActivity::class.java.name, detail.component!!.className)
        assertEquals("assignment-setup", detail.getStringExtra("assignment_id"))
    }

    @Test
    fun detailShowsOneAssignmentWithoutOpeningItAgain() {
        signedInApp()
        val intent = Intent(context, AssignmentsActivity::class.java).putExtra("assignment_id", "assignment-setup")
        val (activity, list) = list(intent)
        // With assignment_id set, the title becomes the assignment's name and the list holds only
        // that assignment.
        assertEquals("Set up your account", activity.title)
        assertEquals(listOf("assignment-setup"), list.ids())
        list.card(0).findViewById<View>(R.id.assignmentCard).performClick()
        // Tapping the only card starts nothing, because the screen already shows it.
        assertNull(startedBy(activity))
    }

    @Test
    fun actioningTheTaskComponentCompletesIt() {
        signedInApp()
        // Before anything is completed, the backend's assignments make task-benefits the active
        // task.
        assertEquals("task-benefits", Petram.assignments.activeTask?.id)
        val activity = launch(MainActivity::class.java).get()
        val list = { activity.findViewById<RecyclerView?>(R.id.listView) }
        idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        // The unchecked cast lets createViewHolder and bindViewHolder be called with the concrete
        // holder type.
        @Suppress("UNCHECKED_CAST") val adapter = list()!!.adapter as GroupAdapter<GroupieViewHolder>
        // For each LinkItem a throwaway holder is created and bound to read its title, because
        // rows off screen have no view yet. The first row titled "Review your benefits" is the one
        // that gets tapped.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it) is LinkItem &&
            adapter.createViewHolder(list()!!, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }
                .itemView.findViewById<TextView>(R.id.tvTitle).text == "Review your benefits" }
        // Scrolling and then settling lays that row out, so card() can find its holder.
        list()!!.scrollToPosition(position)
        settle(200)
        list()!!.card(position).findViewById<View>(R.id.cardView).performClick()

        // Completion goes to the backend and comes back, so the test waits until the active task
        // moves on.
        idleUntil { Petram.assignments.activeTask?.id != "task-benefits" }
        assertEquals(listOf(Backend.CompletedTask("user-1", "task-benefits")), backend.completedTasks.toList())
        assertEquals("task-handbook", Petram.assignments.activeTask?.id)
        // Besides completing the task, the link still opens its page, benefits.
        assertEquals("benefits", startedBy(activity)!!.getStringExtra("page_id"))
    }

    /**
     * Builds a task whose only varying field is done.
     */
    private fun task(done: Boolean) = AssignmentTask("t", null, AssignmentTaskType.Acknowledge, TaskData(null, null), done)

    /**
     * The due date is now plus dueInHours, so negative values are overdue and null means no due
     * date. There is one task per done flag.
     */
    private fun assignment(dueInHours: Long?, vararg done: Boolean) = Assignment("a", null, "", null, null,
        dueInHours?.let { Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(it)) }, done.map { task(it) }.toTypedArray())

    @Test
    fun statusFollowsTasks() {
        // No task done gives NotStarted, some done gives InProgress, all done gives Finished.
        assertEquals(AssignmentStatus.NotStarted, assignment(null, false, false).status)
        assertEquals(AssignmentStatus.InProgress, assignment(null, false, true).status)
        assertEquals(AssignmentStatus.InProgress, assignment(null, true, false).status)
        assertEquals(AssignmentStatus.Finished, assignment(null, true, true).status)
        // An assignment with no tasks counts as Finished.
        assertEquals(AssignmentStatus.Finished, assignment(null).status)
    }

    @Test
    fun urgentWhenUnfinishedAndDueWithinTwoDays() {
        // Urgent means unfinished and due within two days, overdue included. 47 h and 240 h
        // overdue count, 49 h does not, and finished or undated assignments are not urgent.
        assertTrue(assignment(47, false).isUrgentlyDue())
        assertTrue(assignment(1, true, false).isUrgentlyDue())
        assertTrue(assignment(-240, false).isUrgentlyDue())
        assertFalse(assignment(49, false).isUrgentlyDue())
        assertFalse(assignment(1, true).isUrgentlyDue())
        assertFalse(assignment(-240, true).isUrgentlyDue())
        assertFalse(assignment(null, false).isUrgentlyDue())
    }

    /**
     * Waits for the load callback, so the next assertion sees the active task computed from the
     * new completions.
     */
    private fun complete(vararg tasks: String) {
        tasks.forEach { backend.completedTasks.add(Backend.CompletedTask("user-1", it)) }
        var loaded = false
        Petram.assignments.load(context) { loaded = true }
        idleUntil { loaded }
    }

    @Test
    fun activeTaskIsFirstUndoneTaskOfFirstUnfinishedAssignment() {
        // Nothing is active before signing in and loading.
        assertNull(Petram.assignments.activeTask)
        signedInApp("task-benefits", "task-email-hr")
        // With benefits and email-hr done, handbook is active. After handbook and footer it is
        // card, and after card and policy no task remains.
        assertEquals("task-handbook", Petram.assignments.activeTask?.id)
        complete("task-handbook", "task-footer")
        assertEquals("task-card", Petram.assignments.activeTask?.id)
        complete("task-card", "task-policy")
        assertNull(Petram.assignments.activeTask)
    }

    @Test
    fun actioningAComponentOfAnInactiveTaskCompletesNothing() {
        signedInApp()
        val activity = launch(AssignmentsActivity::class.java).get()
        // Both ids belong to components of tasks other than the active task-benefits, so neither
        // call may complete anything.
        Petram.assignments.componentActioned(activity, "file-handbook")
        Petram.assignments.componentActioned(activity, "benefits-card")
        // A fixed settle replaces idleUntil here, since the expected outcome is that nothing
        // arrives.
        settle()
        assertTrue(backend.completedTasks.isEmpty())
        assertEquals("task-benefits", Petram.assignments.activeTask?.id)
    }
}
