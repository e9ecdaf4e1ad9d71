package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.HTMLComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows the component's HTML in a web view, as tall as its content. Scripts do not run.
 */
class HTMLItem(private val component: HTMLComponent,
               context: Context?,
               activity: FragmentActivity?) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_web

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        // The layout is shared with VideoItem, so its title and size are set back here.
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        val webView = viewHolder.itemView.findViewById<WebView>(R.id.webView)
        webView.layoutParams = webView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        webView.settings.javaScriptEnabled = false
        webView.loadDataWithBaseURL(null, component.html ?: "", "text/html", "utf-8", null)
    }
}
