/*
 * Tests the inbox screen and Petram.messaging: rows newest first, opening a message (marking it
 * read, tracking, following its link), rebinding a row, swipe to delete, duplicate ids in add, the
 * bounds of recent(), clearing, and push-token registration. Message dates are counted back from
 * one fixed now, so ages are whole minutes. stored() reads through a new Messaging, so it shows
 * what was saved rather than what Petram.messaging holds in memory.
 */
package com.dorvetor.petram

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.activities.InboxActivity
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.backend.Backend
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.dorvetor.petram.ui.messaging.MessageItemLink
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class InboxTest : AppTest() {
    /**
     * All messages in a test share this timestamp, so their order depends only on minutesAgo.
     */
    private val now = System.currentTimeMillis()

    private fun message(id: String, minutesAgo: Long, link: LinkComponent? = null) =
        Message(id, "Title $id", "Body $id", Date(now - minutesAgo * 60_000), link, false)

    /**
     * A link of type Page to pageId, titled "Open", with its other optional fields null.
     */
    private fun pageLink(pageId: String) = LinkComponent("msg-link", "Message link", "Link", "Open", null, false,
        null, null, null, LinkType.Page, null, pageId, null, null)

    /**
     * The app is loaded before the inbox is launched, and the settle lets the list fill.
     */
    private fun inbox(): Pair<InboxActivity, RecyclerView> {
        loadApp()
        val activity = launch(InboxActivity::class.java).get()
        settle(200)
        return activity to activity.findViewById(R.id.listView)
    }

    /**
     * Returns message ids in row order. The cast fails on any row that is not a MessageItemLink.
     */
    private fun rows(list: RecyclerView) = (list.adapter as GroupAdapter<*>).let { adapter ->
        (0 until adapter.itemCount).map { (adapter.getItem(it) as MessageItemLink).message.messageID }
    }

    /**
     * Int.MAX_VALUE returns every stored message, each with its read flag.
     */
    private fun stored() = Messaging().recent(context, Int.MAX_VALUE).map { it.messageID to it.read }

    @Test
    fun listsMessagesNewestFirst() {
        // Added newest first, so the held list (new ones go to the front) is oldest first.
        listOf(message("new", 1), message("mid", 60), message("old", 600)).forEach { Petram.messaging.add(context, it) }
        // The screen orders by date, so it shows new, mid, old even though the held list is oldest
        // first.
        assertEquals(listOf("new", "mid", "old"), rows(inbox().second))
    }

    @Test
    fun openingMarksReadTracksOnceAndPerformsLink() {
        Petram.messaging.add(context, message("m1", 5, pageLink("benefits")))
        val (activity, list) = inbox()
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.cardView)
        // Clicking twice checks which effects happen once and which happen on every open.
        card.performClick()
        card.performClick()

        // The message is stored as read.
        assertEquals(listOf("m1" to true), stored())
        val opened = startedBy(activity)!!
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("benefits", opened.getStringExtra("page_id"))
        // The link is followed, and component_actioned is tracked, on each of the two clicks.
        idleUntil { backend.events.count { it.name == "component_actioned" } == 2 }
        // The extra settle gives a second message_opened time to arrive, so the check of exactly
        // one is meaningful.
        settle()
        val openedEvents = backend.events.filter { it.name == "message_opened" }
        assertEquals(listOf(mapOf("message_id" to "m1")), openedEvents.map { it.properties })
        // component_actioned carries the id of the message whose link was used, under the key
        // message.
        assertEquals("m1", backend.events.first { it.name == "component_actioned" }.properties["message"])
    }

    @Test
    fun rowOfAMessageWithoutLinkShowsNoEarlierLink() {
        listOf(message("plain", 5), message("linked", 1, pageLink("benefits"))).forEach { Petram.messaging.add(context, it) }
        val (_, list) = inbox()
        // Row 0 holds the newer, linked message, so this holder first shows link text.
        val holder = list.findViewHolderForAdapterPosition(0) as GroupieViewHolder
        val text = { id: Int -> holder.itemView.findViewById<TextView>(id).text.toString() }
        assertEquals("Open", text(R.id.linkTitle))
        (list.adapter as GroupAdapter<*>).getItem(1).bind(holder, 0)
        assertEquals(listOf("Title plain", "", ""), listOf(text(R.id.title), text(R.id.linkTitle), text(R.id.linkDescription)))
        assertNull(holder.itemView.findViewById<ImageView>(R.id.linkIcon).drawable)
    }

    @Test
    fun leftSwipeDeletesMessage() {
        // "keep" is newer, so the row swiped at position 1 is "gone".
        listOf(message("keep", 1), message("gone", 30)).forEach { Petram.messaging.add(context, it) }
        val (_, list) = inbox()
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, t: Long) =
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + t, action, x, y, 0))
        // The swipe runs from 90% to 10% of the width in ten MOVE steps of 8%, every 16 ms, with
        // UP at 176 ms.
        touch(MotionEvent.ACTION_DOWN, list.width * 0.9f, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, list.width * (0.9f - step * 0.08f), step * 16L)
        touch(MotionEvent.ACTION_UP, list.width * 0.1f, 176)

        // Removal may finish after the gesture, so the test waits for the list to show only
        // "keep".
        idleUntil { rows(list) == listOf("keep") }
        // The deleted message is gone from storage too, and "keep" stays unread.
        assertEquals(listOf("keep" to false), stored())
    }

    @Test
    fun addIgnoresDuplicateIdsAndSaves() {
        Petram.messaging.add(context, message("a", 10))
        // A second add with id a is ignored: the held message keeps the title "Title a", not
        // "Other".
        Petram.messaging.add(context, Message("a", "Other", null, Date(now), null, true))
        Petram.messaging.add(context, message("b", 20))
        // New messages go to the front, so b comes before a.
        assertEquals(listOf("b", "a"), Petram.messaging.messages.map { it.messageID })
        assertEquals("Title a", Petram.messaging.messages[1].title)
        // Compared as a set, because only the stored contents matter here, not their order.
        assertEquals(setOf("a" to false, "b" to false), stored().toSet())
    }

    @Test
    fun recentIsNewestFirstAndBounded() {
        // The ids become m0-5, m1-1, m2-30 and m3-2 (index, then minutes ago).
        listOf(5L, 1L, 30L, 2L).forEachIndexed { i, ago -> Petram.messaging.add(context, message("m$i-$ago", ago)) }
        val ids = { n: Int -> Petram.messaging.recent(context, n).map { it.messageID } }
        // Without a count, recent() returns three messages here, newest first, so the
        // 30-minute-old m2-30 is left out.
        assertEquals(listOf("m1-1", "m3-2", "m0-5"), Petram.messaging.recent(context).map { it.messageID })
        assertEquals(listOf("m1-1", "m3-2", "m0-5", "m2-30"), ids(10))
        // A count of zero or less returns nothing.
        assertEquals(emptyList<String>(), ids(0))
        assertEquals(emptyList<String>(), ids(-1))
    }

    @Test
    fun clearEmptiesMemoryAndStorage() {
        Petram.messaging.add(context, message("a", 1))
        // Clearing after an add empties both the held list and storage.
        Petram.messaging.clearMessages(context)
        assertTrue(Petram.messaging.recent(context, 10).isEmpty())
        assertEquals(emptyList<Pair<String, Boolean>>(), stored())
        // Documented: with nothing held, clearing leaves storage alone; a new Messaging reads it once.
        Petram.storage.saveMessages(context, arrayListOf(message("kept", 1)))
        Petram.messaging.clearMessages(context)
        assertEquals(listOf("kept" to false), stored())
    }

    @Test
    fun pushTokenReachesBackendForSignedInUser() {
        signIn()
        // For the signed-in user the backend records the token together with user-1.
        Petram.api.registerToken(context, "push-123")
        // Registration reaches the backend asynchronously, so the test waits for it.
        idleUntil { backend.pushTokens.isNotEmpty() }
        assertEquals(listOf(Backend.PushToken("push-123", "user-1")), backend.pushTokens.toList())
    }
}
