/*
 * Tests how pages from the loaded application become list rows, and how the rows react to taps and
 * to the login state. PageRows reads an adapter the way the list would: names gives each Groupie
 * item's class, row binds one position into a fresh holder, and texts collects the visible text of
 * a bound view. Tests either open MainActivity with a "page_id" extra and wait for its listView to
 * fill, or build a PageFragmentAdapter directly from hand-made Page objects. Remote pages are
 * checked both when signed in and on their error screens, and the last test covers menu and
 * home-page lookup in Application.
 */
package com.dorvetor.petram

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.PageRows.names
import com.dorvetor.petram.PageRows.row
import com.dorvetor.petram.PageRows.texts
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.adapters.PageFragmentAdapter
import com.dorvetor.petram.models.Application
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.models.components.InboxComponent
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.dorvetor.petram.models.components.PhoneComponent
import com.dorvetor.petram.models.components.RecentMessagesComponent
import com.dorvetor.petram.models.components.SectionComponent
import com.dorvetor.petram.models.components.SectionState
import com.dorvetor.petram.models.components.VideoComponent
import com.dorvetor.petram.ui.page.RemotePageFragment
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.GroupAdapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

import java.util.Date

/** Rows of a page list, as its adapter makes and binds them. */
internal object PageRows {
    /**
     * Assumes a GroupAdapter: the !! and the cast fail the test early if the list has no adapter
     * yet or one of another kind.
     */
    fun names(adapter: RecyclerView.Adapter<*>?): List<String> =
        (0 until adapter!!.itemCount).map { (adapter as GroupAdapter<*>).getItem(it).javaClass.simpleName }

    /** Row [position] bound in a holder of its own, as the list binds it. */
    @Suppress("UNCHECKED_CAST")
    fun row(parent: RecyclerView, adapter: RecyclerView.Adapter<*>, position: Int): View {
        // Binding outside the RecyclerView's layout lets rows below the visible area be read too.
        // Each call makes a new holder, so clicks act on that holder's bound item.
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return a.createViewHolder(parent, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView
    }

    /**
     * Walks the views depth first. A hidden view is skipped along with everything under it, and
     * blank texts are dropped, so a row's list starts with its first visible text, which the tests
     * use as its title.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

class PagesTest : AppTest() {

    private fun pageList(activity: Activity): RecyclerView {
        // Waits for a non-empty adapter, since the page fills after loading; the nullable lookup
        // avoids failing before the list view exists.
        idleUntil { (activity.findViewById<RecyclerView?>(R.id.listView)?.adapter?.itemCount ?: 0) > 0 }
        return activity.findViewById(R.id.listView)
    }

    private fun open(pageId: String): MainActivity =
        launch(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("page_id", pageId)).get()

    /**
     * Builds an action link that passes the title in three places; only the title and actionId
     * matter to these tests.
     */
    private fun link(title: String, actionId: String) = LinkComponent(title, title, "Link", title, null, false,
        null, null, null, LinkType.Action, null, null, null, actionId)

    @Test
    fun pagesListAnItemPerComponentType() {
        loadApp()
        // Each component type becomes its own item class, in the page's order.
        assertEquals(listOf("PhoneItem", "ContactItem", "MapItem"), names(pageList(open("help")).adapter))
        assertEquals(listOf("MarkdownItem", "HTMLItem", "VideoItem", "CardComponentItem", "AnalyticsItem"),
            names(pageList(open("benefits")).adapter))
        assertEquals(listOf("MenuChildrenItem", "SectionItem", "SectionItem", "CalendarEventItem", "CardComponentItem",
            "LinkItem", "LinkItem", "LinkItem"), names(pageList(open("resources")).adapter))
    }

    @Test
    fun tappingAPageLinkOpensThePageAndTheLoginActionOpensLogin() {
        loadApp()
        val activity = launch(MainActivity::class.java).get()
        val list = pageList(activity)
        fun tap(title: String) {
            // Finds the first row whose first visible text equals the title; first() throws if no
            // row has it.
            val position = (0 until list.adapter!!.itemCount).first { texts(row(list, list.adapter!!, it)).firstOrNull() == title }
            // The click goes to the cardView inside the row rather than to the row itself.
            row(list, list.adapter!!, position).findViewById<View>(R.id.cardView).performClick()
        }

        tap("Review your benefits")
        val page = startedBy(activity)!!
        assertEquals(MainActivity::class.java.name, page.component?.className)
        assertEquals("benefits", page.getStringExtra("page_id"))
        // A page opened from a link asks the new MainActivity for a back button.
        assertTrue(page.getBooleanExtra("show_back_button", false))

        tap("Sign in")
        assertEquals(LoginActivity::class.java.name, startedBy(activity)?.component?.className)
    }

    @Test
    fun remotePageIsShownWhenSignedIn() {
        // Signing in before loading lets the remote "pay" page load; the activity title is
        // expected to become the page's title.
        signIn()
        loadApp()
        val activity = open("pay")
        assertEquals(listOf("MarkdownItem", "FileItem"), names(pageList(activity).adapter))
        assertEquals("Pay statements", activity.title)
    }

    @Test
    fun remotePageErrorsShowTheirTitleIconAndMessage() {
        loadApp()
        // When signed out, "pay" gives the unauthorized screen and an unknown id gives the
        // not-found screen. Each screen must show its title, icon and message and hide the
        // progress indicator.
        for ((pageId, title, icon, message) in listOf(
            listOf("pay", "Unauthorized", FontAwesome.Icon.faw_lock, "You are not authorized to view this page."),
            listOf("nope", "Not Found", FontAwesome.Icon.faw_ban, "Failed to locate page. Please try again."))) {
            val screen = launch(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("page_id", pageId as String))
            val activity = screen.get()
            // The wait ends only when both the title and the message text are on screen.
            idleUntil { activity.title == title && message in texts(activity.window.decorView) }
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as RemotePageFragment
            val iconView = fragment.requireView().findViewById<IconicsImageView>(R.id.icon)
            assertEquals(View.VISIBLE, iconView.visibility)
            assertEquals(icon, iconView.icon?.icon)
            assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.progressIndicator).visibility)
            screen.pause().stop().destroy() // its snackbar goes, so the next one shows
        }
    }

    @Test
    fun actionLinksInboxAndRecentMessagesFollowTheLoginState() {
        loadApp()
        val activity = launch(MainActivity::class.java).get()
        // A detached RecyclerView with a layout manager serves only as the parent for row(), so
        // adapters can be bound without attaching them to the activity.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val page = Page("p", "P", null, false, arrayOf(link("Sign in", "action-login"), link("Sign out", "action-logout"),
            RecentMessagesComponent("recent", "recent", "RecentMessages", 3),
            InboxComponent("inbox-hide", "i", "Inbox", "Inbox", true), InboxComponent("inbox", "i", "Inbox", "Inbox", false)))
        // A new adapter is built for each state. The last step reuses one adapter to show that it
        // updates itself after signing out.
        fun adapter() = PageFragmentAdapter(page, null, activity, activity)
        fun titles(adapter: PageFragmentAdapter) = (0 until adapter.itemCount).map { texts(row(list, adapter, it)).first() }

        // When signed out, only the sign-in link produces a row; the sign-out link, recent
        // messages and both inboxes produce none.
        assertEquals(listOf("Sign in"), titles(adapter()))

        Petram.token = Token("t", "user-1")
        // Once signed in, the sign-out link replaces sign-in, and with no messages the page has a
        // single inbox row.
        assertEquals(listOf("LinkItem", "InboxItem"), names(adapter()))
        assertEquals("Sign out", titles(adapter()).first())

        Petram.messaging.add(context, Message("m1", "Hello", "Body", Date(), null, false))
        val signedIn = adapter()
        // One stored message adds a second InboxItem row.
        assertEquals(listOf("LinkItem", "InboxItem", "InboxItem"), names(signedIn))

        // Signing out through the link rebuilds the list for the new state.
        row(list, signedIn, 0).findViewById<View>(R.id.cardView).performClick()
        assertEquals(listOf("Sign in"), titles(signedIn))
    }

    @Test
    fun sectionsCardsAndVideosShowOnlyWhatTheyCan() {
        loadApp()
        val activity = open("resources")
        val list = pageList(activity)
        val adapter = list.adapter!!
        // Position 1 holds the Documents section. The first click expands it, so its file and
        // email children follow it. The second click collapses it again, which brings the next
        // section back to position 2.
        assertEquals("SectionItem", names(adapter)[1])
        assertEquals(listOf("Documents"), texts(row(list, adapter, 1)))
        row(list, adapter, 1).performClick()
        assertEquals(listOf("MenuChildrenItem", "SectionItem", "FileItem", "EmailItem", "SectionItem"), names(adapter).take(5))
        row(list, adapter, 1).performClick()
        assertEquals("SectionItem", names(adapter)[2])

        // On this hand-built page, the "fixed" section still shows its phone child despite being
        // collapsed. Only the card using BenefitsTemplate gets a row, and only the video with a
        // non-blank URL does.
        val phone = PhoneComponent("phone", "phone", "Phone", "Desk", "+15550100", null)
        val page = Page("p", "P", null, false, arrayOf<Component?>(
            SectionComponent("fixed", "fixed", "Section", "Fixed", SectionState.Collapsed, false, false, arrayOf(phone)),
            CardComponent("card", "card", "Card", "BenefitsCard", "BenefitsTemplate"),
            CardComponent("no-card", "no-card", "Card", "BenefitsCard", "OtherTemplate"),
            VideoComponent("video", "video", "Video", "Video", "https://example.com/v.mp4"),
            VideoComponent("blank", "blank", "Video", "Video", " "), VideoComponent("none", "none", "Video", "Video", null)))
        assertEquals(listOf("SectionItem", "PhoneItem", "CardComponentItem", "VideoItem"),
            names(PageFragmentAdapter(page, null, activity, activity)))
    }

    @Test
    fun applicationFindsMenusAtAnyLevelAndFallsBackToTheFirstPage() {
        loadApp()
        val app = Petram.application!!
        // menuFor returns a pair; both lookups must find the menu and the page paired with it,
        // whatever level the menu sits at.
        assertEquals(listOf("menu-news", "news"), app.menuFor("menu-news")!!.let { listOf(it.first?.id, it.second?.id) })
        assertEquals(listOf("menu-help", "help"), app.menuFor("menu-help")!!.let { listOf(it.first?.id, it.second?.id) })
        assertNull(app.menuFor("menu-none"))
        assertEquals("menu-benefits", app.menuForPage("benefits")?.id)
        assertEquals("menu-resources", app.menuForPage("resources")?.id)
        // The home page belongs to no menu, so menuForPage returns null.
        assertNull(app.menuForPage("home"))
        assertEquals("home", app.home().id)

        // Its last argument names a page id, "gone", that is not among the pages, so home() falls
        // back to the first page. A menu with no page gives a pair whose second value is null.
        val other = Application(arrayOf(Menu("bare", "Bare", null, null, arrayOf())), app.pages, app.actions, app.cards, "gone")
        assertEquals(app.pages.first().id, other.home().id)
        assertEquals("bare", other.menuFor("bare")!!.first?.id)
        assertNull(other.menuFor("bare")!!.second)
    }
}
