/*
 * Renders one card section as a Groupie item. bind shows or hides the section title, then rebuilds
 * the row list by inflating one row for each section item. Of its constructor arguments, only
 * section is kept.
 */
package com.dorvetor.petram.ui.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.CardSection
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * One section of a card's detail screen: its title, then a label/value row per item. Phone
 * numbers, emails and web addresses in the values are tappable.
 */
class CardSectionContainerItem(card: Card,
                               private val section: CardSection,
                               attribution: Attribution?,
                               context: Context?,
                               activity: FragmentActivity?) : Item() {

    /**
     * Each row comes from item_card_section_row and is inflated into sectionItems.
     */
    override fun getLayout() = R.layout.item_card_section

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).let {
            it.text = section.title
            // Uses GONE rather than INVISIBLE, so an untitled section leaves no blank space; an
            // empty string counts as no title.
            it.visibility = if (section.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val rows = viewHolder.itemView.findViewById<LinearLayout>(R.id.sectionItems)
        // Groupie reuses views, so rows from a previously bound section are cleared first; without
        // this, rows would pile up with each bind.
        rows.removeAllViews()
        for (item in section.items) {
            // Inflated with attachToRoot false, so the row takes the LinearLayout's layout params
            // but is added only once, by addView.
            val row = LayoutInflater.from(rows.context).inflate(R.layout.item_card_section_row, rows, false)
            // A null label or value shows as empty text.
            row.findViewById<TextView>(R.id.tvLabel).text = item.label
            row.findViewById<TextView>(R.id.tvValue).text = item.value
            rows.addView(row)
        }
    }
}
