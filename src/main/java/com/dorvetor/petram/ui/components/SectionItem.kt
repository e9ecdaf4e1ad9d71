/*
 * Draws a section header in the theme's primary colour, black when there is none. For collapsible
 * sections it also drives the ExpandableGroup the header belongs to. Groupie passes that group in
 * through setExpandableGroup. bind reads its expanded state to choose the chevron and wires its
 * toggle to the header tap. Non-collapsible headers hide the icon and drop any click handling a
 * recycled view carried.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.SectionComponent
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Header of a titled section. A collapsible section shows a chevron, and tapping the header shows
 * or hides the section's items; the group rebinds the header so the chevron follows.
 */
class SectionItem(private val component: SectionComponent,
                  context: Context?,
                  activity: FragmentActivity?) : ComponentItem(component, context), ExpandableItem {
    /**
     * This is set by the group through setExpandableGroup. bind reads it only for collapsible
     * sections, so it must be set before such a header binds.
     */
    private lateinit var expandableGroup: ExpandableGroup

    override fun getLayout() = R.layout.component_section

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        expandableGroup = onToggleListener
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val color = Color.parseColor(Petram.config?.theme?.primaryColor ?: "#000000")
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).let {
            it.text = component.title
            it.setTextColor(color)
        }

        val icon = viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)
        // The listener and clickability are reset here because a recycled view may last have shown
        // a collapsible header.
        if (!component.collapsible) {
            icon.visibility = View.GONE
            viewHolder.itemView.setOnClickListener(null)
            viewHolder.itemView.isClickable = false
            return
        }
        icon.visibility = View.VISIBLE
        icon.icon = IconicsDrawable(viewHolder.itemView.context)
            .icon(if (expandableGroup.isExpanded) FontAwesome.Icon.faw_chevron_up else FontAwesome.Icon.faw_chevron_down)
            .color(IconicsColor.colorInt(color))
            .size(IconicsSize.dp(16))
        viewHolder.itemView.setOnClickListener { expandableGroup.onToggleExpanded() }
    }
}
