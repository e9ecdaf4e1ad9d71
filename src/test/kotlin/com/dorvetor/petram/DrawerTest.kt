/*
 * Tests MainActivity's navigation drawer: which entries appear signed out and signed in, what
 * tapping them starts, Back closing an open drawer before it leaves the screen, and logging out
 * through a confirmation dialog. Entries are the Nameable items of the drawer in result. They are
 * tapped through their row views in the drawer's RecyclerView, so the drawer's own click handling
 * runs.
 */
package com.dorvetor.petram

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.PageRows.names
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.User
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.util.Date

class DrawerTest : AppTest() {

    private fun pageList(activity: Activity): RecyclerView {
        // The page list can be missing or empty at first, so the test waits until it has rows.
        idleUntil { (activity.findViewById<RecyclerView?>(R.id.listView)?.adapter?.itemCount ?: 0) > 0 }
        return activity.findViewById(R.id.listView)
    }

    /**
     * Only Nameable items count as entries. name() casts to Nameable and fails on a null name.
     */
    private fun MainActivity.entries(): List<IDrawerItem<*>> = result!!.drawerItems.filter { it is Nameable<*> }

    private fun MainActivity.name(item: IDrawerItem<*>) = (item as Nameable<*>).name!!.getText(this)

    private fun MainActivity.names() = entries().map { name(it) }

    /** Taps the drawer row of the entry with this name, as the user does. */
    private fun MainActivity.tap(name: String) {
        val drawer = result!!
        // The drawer is opened and settled so its rows are laid out and have view holders.
        drawer.openDrawer()
        settle(200)
        // getPosition maps the entry to its adapter row in the drawer's list.
        val position = drawer.getPosition(entries().first { name(it) == name })
        drawer.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun startLoadsTheAppAndShowsHomeWithTheDrawer() {
        // There is no loadApp() here. The test expects launching MainActivity to load the config
        // and application itself.
        val activity = launch(MainActivity::class.java).get()
        val list = pageList(activity)
        assertEquals("home", Petram.application?.homePageId)
        assertEquals("#1E4D8C", Petram.config?.theme?.primaryColor)
        // The home page's rows, as item class names in order.
        assertEquals(listOf("CarouselItem", "MarkdownItem", "LinkItem", "LinkItem", "LinkItem", "OnboardingItem",
            "MenuChildrenItem", "ImageItem", "FooterItem"), names(list.adapter))
        // Signed out, the drawer offers Log in, and Resources is a parent entry whose sub-items
        // are Benefits and News.
        assertEquals(listOf("Home", "Resources", "Help", "Log in", "Settings"), activity.names())
        val resources = activity.entries().first { activity.name(it) == "Resources" }
        assertEquals(listOf("Benefits", "News"), resources.subItems.map { activity.name(it as IDrawerItem<*>) })
    }

    @Test
    fun signedInDrawerAddsInboxAssignmentsAndLogOut() {
        signIn()
        loadApp()
        val activity = launch(MainActivity::class.java).get()
        // Signing in adds Inbox and Assignments after Home and swaps Log in for Log out.
        assertEquals(listOf("Home", "Inbox", "Assignments", "Resources", "Help", "Log out", "Settings"), activity.names())
    }

    @Test
    fun drawerEntriesOpenTheirScreens() {
        loadApp()
        val activity = launch(MainActivity::class.java).get()

        activity.tap("Help")
        val page = startedBy(activity)!!
        // Help opens another MainActivity on the help page, with a back button.
        assertEquals(MainActivity::class.java.name, page.component?.className)
        assertEquals("help", page.getStringExtra("page_id"))
        assertTrue(page.getBooleanExtra("show_back_button", false))

        activity.tap("Settings")
        val settings = startedBy(activity)!!
        // Settings opens the system's app details screen for this package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:${activity.packageName}"), settings.data)
    }

    @Test
    fun backWithTheDrawerOpenOnlyClosesIt() {
        loadApp()
        val activity = launch(MainActivity::class.java).get()
        val drawerLayout = activity.result!!.drawerLayout
        // false opens the drawer without animating, so it is open at once.
        drawerLayout.openDrawer(GravityCompat.START, false)
        assertTrue(activity.result!!.isDrawerOpen)
        activity.onBackPressed()
        // The slide moves on frames, which nothing draws here.
        repeat(20) { settle(50); drawerLayout.computeScroll() }
        assertFalse(activity.result!!.isDrawerOpen)
        assertFalse(activity.isFinishing)
        // With the drawer closed, a second Back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logOutAsksThenClearsTheSessionAndReloads() {
        signIn()
        loadApp()
        // A user and a message are stored so the test can see logout clear them.
        Petram.user = User("user-1", "alice", null, null, null)
        Petram.storage.saveUser(context, Petram.user!!)
        Petram.messaging.add(context, Message("m1", "Hello", null, Date(), null, false))
        val activity = launch(MainActivity::class.java).get()

        activity.tap("Log out")
        // Log out first shows a dialog. The session is still active until the positive button is
        // pressed.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertTrue(Petram.isLoggedIn())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        // The token, user and messages are cleared both in memory and in storage, and the
        // assignments are dropped.
        assertNull(Petram.token)
        assertNull(Petram.user)
        assertNull(Petram.storage.loadToken(context))
        assertNull(Petram.storage.loadUser(context))
        assertTrue(Petram.storage.loadMessages(context).isEmpty())
        assertNull(Petram.assignments.assignments())
        // The restart shows up later, so the test waits until a started activity is recorded.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val home = startedBy(activity)!!
        assertEquals(MainActivity::class.java.name, home.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops the old back stack, so the reloaded home starts fresh.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
