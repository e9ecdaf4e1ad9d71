/*
 * Tests card components: swiping a card on the benefits page to flip it, tapping to open
 * CardDetailActivity with attribution and a tracked component_actioned event, and the detail
 * screen's rows, faces first and then sections. Gestures are built as MotionEvents and sent
 * straight to a card face's view. Cards are changed by replacing entries in Petram.application's
 * cards array after loadApp and before the screen is launched, so the screen is built from the
 * edited data.
 */
package com.dorvetor.petram

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.activities.CardDetailActivity
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.CardSection
import com.dorvetor.petram.models.CardSectionItem
import com.dorvetor.petram.ui.cards.CardSectionContainerItem
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.ui.components.CardComponentItem
import com.dorvetor.petram.ui.components.CardComponentViewType
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CardTest : AppTest() {

    /** The benefits page in MainActivity, and the view of its card row. */
    private fun benefitsCard(change: () -> Unit = {}): Pair<MainActivity, View> {
        // change runs after loading and before launch, so its edits to the loaded application are
        // what the page shows.
        loadApp()
        change()
        // The page_id extra opens the benefits page instead of home.
        val activity = launch(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("page_id", "benefits")).get()
        val list = { activity.findViewById<RecyclerView?>(R.id.listView) }
        idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        val adapter = list()!!.adapter as GroupAdapter<*>
        // The first CardComponentItem row is the card. Scrolling and settling give it a view
        // holder before the row is returned.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it) is CardComponentItem }
        list()!!.scrollToPosition(position)
        settle(200)
        return activity to list()!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A touch from x0 to x1 across the middle of the view, over the given time. */
    private fun gesture(view: View, x0: Float, x1: Float, millis: Long) {
        // Every event shares start as its down time, and its event time runs from 0 to millis.
        val start = SystemClock.uptimeMillis()
        val y = view.height / 2f
        // y is half the view's height, so each point lies on the middle line of the card face.
        fun send(action: Int, x: Float, t: Long) = view.dispatchTouchEvent(MotionEvent.obtain(start, start + t, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, x0, 0)
        // A swipe gets five MOVE events. For 300→20 over 100 ms, each step moves x by 56 px, at
        // 16, 33, 50, 66 and 83 ms, and UP follows at 100 ms. A tap (x0 == x1) sends only DOWN and
        // UP.
        if (x0 != x1) for (step in 1..5) send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 5, millis * step / 6)
        send(MotionEvent.ACTION_UP, x1, millis)
        // Settling lets whatever the gesture triggered run on the main looper.
        settle(100)
    }

    /**
     * In these tests displayedChild 0 is the front and 1 is the back.
     */
    private fun flipper(card: View) = card.findViewById<ViewFlipper>(R.id.view_flipper)

    @Test
    fun swipeFlipsBetweenFrontAndBack() {
        val (_, card) = benefitsCard()
        assertEquals(0, flipper(card).displayedChild)
        // A leftward swipe on the front shows the back, and a rightward swipe on the back returns
        // to the front.
        gesture(card.findViewById(R.id.frontWebview), 300f, 20f, 100)
        assertEquals(1, flipper(card).displayedChild)
        gesture(card.findViewById(R.id.backWebview), 20f, 300f, 100)
        assertEquals(0, flipper(card).displayedChild)
    }

    @Test
    fun cardWithoutBackDoesNotFlip() {
        val (_, card) = benefitsCard {
            val cards = Petram.application!!.cards
            val i = cards.indexOfFirst { it.cardId == "BenefitsCard" }
            // The card is rebuilt with "" as the fifth argument, which this test treats as having
            // no back.
            cards[i] = cards[i].run { Card(cardId, name, templateId, front, "", sections) }
        }
        gesture(card.findViewById(R.id.frontWebview), 300f, 20f, 100)
        assertEquals(0, flipper(card).displayedChild)
    }

    @Test
    fun tapOpensDetailAndTracksWithAttribution() {
        val (activity, card) = benefitsCard()
        // Down and up at the same point within 40 ms count as a tap, not a swipe.
        gesture(card.findViewById(R.id.frontWebview), 50f, 50f, 40)

        val detail = startedBy(activity)!!
        assertEquals(CardDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("BenefitsCard", detail.getStringExtra("card_id"))
        assertEquals("BenefitsTemplate", detail.getStringExtra("template_id"))
        // The attribution records the page the card was tapped on.
        assertEquals("benefits", (detail.getSerializableExtra("attribution") as Attribution).page)
        // The event reaches the backend asynchronously. single() then also checks that exactly one
        // event was tracked.
        idleUntil { backend.events.isNotEmpty() }
        val event = backend.events.single()
        assertEquals("component_actioned", event.name)
        assertEquals(mapOf("component_id" to "benefits-card", "component_name" to "Benefits card", "component_type" to "Card",
            "page" to "benefits", "card_id" to "BenefitsCard", "template_id" to "BenefitsTemplate"), event.properties)
    }

    private fun detail(cardId: String, templateId: String): CardDetailActivity {
        val intent = Intent(context, CardDetailActivity::class.java).putExtra("card_id", cardId).putExtra("template_id", templateId)
        // The settle lets the detail list fill before rows() reads it.
        return launch(CardDetailActivity::class.java, intent).get().also { settle(200) }
    }

    /**
     * Collects TextView texts depth first, in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Per row: the item's class and, for sections, their texts. */
    private fun rows(activity: CardDetailActivity): List<Pair<String, List<String>>> {
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        val adapter = list.adapter as GroupAdapter<*>
        return (0 until adapter.itemCount).map { i ->
            list.scrollToPosition(i)
            settle(50)
            val item = adapter.getItem(i)
            item.javaClass.simpleName to
                if (item is CardSectionContainerItem) texts(list.findViewHolderForAdapterPosition(i)!!.itemView) else emptyList()
        }
    }

    @Test
    fun detailListsFacesThenSections() {
        loadApp()
        val activity = detail("BenefitsCard", "BenefitsTemplate")
        assertEquals("Benefits card", activity.title)
        // Two face rows come first (front and back), then one row per section. Each section's
        // texts are its title followed by label and value pairs.
        assertEquals(listOf(
            "CardComponentItem" to emptyList(), "CardComponentItem" to emptyList(),
            "CardSectionContainerItem" to listOf("Coverage", "Plan", "B-100", "Group", "4471"),
            "CardSectionContainerItem" to listOf("Contacts", "Member services", "+1 555 0100")), rows(activity))
    }

    @Test
    fun singleSideCardBoundToAFlippingCardsViewNeitherFlipsNorOpens() {
        val (activity, card) = benefitsCard()
        // Reuses the holder of the flipping card that was found on the page.
        val holder = activity.findViewById<RecyclerView>(R.id.listView).getChildViewHolder(card) as GroupieViewHolder
        val component = CardComponent("benefits-card", "Benefits card", "Card", "BenefitsCard", "BenefitsTemplate")
        // Rebinding that holder with a Front-only item must leave it with neither swipe-to-flip
        // nor tap-to-open.
        CardComponentItem(component, activity, activity, null, false, CardComponentViewType.Front).bind(holder, holder.adapterPosition)
        gesture(card.findViewById(R.id.frontWebview), 300f, 20f, 100)
        gesture(card.findViewById(R.id.frontWebview), 50f, 50f, 40)
        assertEquals(0, flipper(card).displayedChild)
        assertNull(startedBy(activity))
    }

    @Test
    fun detailSkipsAnEmptySectionAndBacklessCardShowsFrontOnly() {
        loadApp()
        val cards = Petram.application!!.cards
        val i = cards.indexOfFirst { it.cardId == "TestCard1" }
        val row = arrayOf(CardSectionItem("L", "V"))
        // The back is null and there are three sections, the middle one with no rows.
        cards[i] = cards[i].run { Card(cardId, name, templateId, front, null,
            arrayOf(CardSection("One", row), CardSection("Empty", emptyArray()), CardSection("Three", row))) }
        // Only the front face row appears, and the empty section gets no row.
        assertEquals(listOf("CardComponentItem" to emptyList(), "CardSectionContainerItem" to listOf("One", "L", "V"),
            "CardSectionContainerItem" to listOf("Three", "L", "V")),
            rows(detail("TestCard1", "TestTemplate")))
    }

    @Test
    fun detailOfUnknownCardFinishes() {
        loadApp()
        // This card id and template id together match no card, so the activity finishes and never
        // sets an adapter.
        val activity = detail("TestCard1", "BenefitsTemplate")
        assertEquals(true, activity.isFinishing)
        assertNull(activity.findViewById<RecyclerView>(R.id.listView).adapter)
    }
}
