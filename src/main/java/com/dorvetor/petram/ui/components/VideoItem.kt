package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.VideoComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows the title and plays the video's embed page in a 16:9 web view.
 */
class VideoItem(private val component: VideoComponent,
                context: Context?,
                activity: FragmentActivity?) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_web

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).let {
            it.text = component.title
            it.visibility = if (component.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val webView = viewHolder.itemView.findViewById<WebView>(R.id.webView)
        // The card is as wide as the screen less the row's margins.
        val margins = (viewHolder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.marginStart + it.marginEnd } ?: 0
        val width = viewHolder.itemView.resources.displayMetrics.widthPixels - margins
        webView.layoutParams = webView.layoutParams.apply { height = width * 9 / 16 }
        // Embedded players need scripts, and a chrome client to play and go full screen.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        component.embedURL()?.let { webView.loadUrl(it) }
    }
}
