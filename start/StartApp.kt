package com.dorvetor.petram.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.MainActivity
import com.dorvetor.petram.backend.Backend
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.squareup.picasso.PicassoProvider
import com.xwray.groupie.GroupAdapter

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * Start example (not a test): runs MainActivity under Robolectric against the backend stand-in,
 * prints the toolbar title, the drawer entries and the home page's items, and saves a PNG of the
 * window. Run from the project directory: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, for the screenshot
class StartApp {

    @Test
    fun start() {
        Petram.host = Backend.shared.url
        println("Backend: ${Petram.host}")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val list = { activity.findViewById<RecyclerView?>(R.id.listView) }
        idle(20_000) { (list()?.adapter?.itemCount ?: 0) > 0 }
        idle(2_000) { false } // the images

        println("Toolbar title: ${activity.findViewById<Toolbar>(R.id.toolbar).title ?: "(none)"}")
        println("Drawer:")
        activity.result?.drawerItems?.forEach { printDrawerItem(activity, it, "  ") }
        println("Home page items:")
        val recyclerView = list()
        @Suppress("UNCHECKED_CAST")
        val adapter = recyclerView?.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>
        for (position in 0 until (adapter?.itemCount ?: 0)) {
            val name = (adapter as? GroupAdapter<*>)?.getItem(position)?.javaClass?.simpleName
            // Bound in a holder of its own, so items below the screen show their texts too.
            val texts = runCatching {
                val holder = adapter!!.createViewHolder(recyclerView, adapter.getItemViewType(position))
                adapter.bindViewHolder(holder, position)
                texts(holder.itemView)
            }.getOrDefault(emptyList())
            println("  $name ${texts.joinToString(" | ")}")
        }

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start/main.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    /** Runs the main looper until done() or the time is up; the network answers come from other threads. */
    private fun idle(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun printDrawerItem(activity: MainActivity, item: IDrawerItem<*>, indent: String) {
        (item as? Nameable<*>)?.name?.getText(activity)?.let { println("$indent$it") }
        item.subItems.forEach { (it as? IDrawerItem<*>)?.let { sub -> printDrawerItem(activity, sub, "$indent  ") } }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
