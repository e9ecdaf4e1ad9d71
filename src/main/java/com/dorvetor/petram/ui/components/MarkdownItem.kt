package com.dorvetor.petram.ui.components

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.MarkdownComponent
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.m2mobi.markymarkandroid.MarkyMarkView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows the component's markdown rendered on a card.
 */
class MarkdownItem(private val component: MarkdownComponent,
                   context: Context?,
                   activity: FragmentActivity?) : ComponentItem(component, context) {
    // Built once per item, so activity and context must be non-null when the item is created.
    private val markyMark = MarkyMarkAndroid.getMarkyMark(activity!!, PetramFlavor(), PicassoImageLoader(context!!))

    override fun getLayout() = R.layout.component_markdown

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val view = viewHolder.itemView.findViewById<MarkyMarkView>(R.id.markdownView)
        view.setMarkyMark(markyMark)
        view.setMarkdown(component.markdown ?: "")
    }
}
