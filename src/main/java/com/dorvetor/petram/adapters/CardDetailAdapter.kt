/*
 * Builds a list adapter that shows a single card. The card's front face comes first, then its back
 * face if `hasBack()` says it has one, then one group for each section that has items. The card is
 * wrapped in a `CardComponent` so that `CardComponentItem` can draw it. All of this is done once,
 * in the constructor, and always in that order.
 */
package com.dorvetor.petram.adapters

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.ui.cards.CardSectionContainerItem
import com.dorvetor.petram.ui.components.CardComponentItem
import com.dorvetor.petram.ui.components.CardComponentViewType
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

internal class CardDetailAdapter(private var card: Card, private val attribution: Attribution?, private var context: Context?, private var activity: FragmentActivity?): GroupAdapter<GroupieViewHolder>() {
    init {
        // `buildCard` calls `clear()` first, which would also remove any section groups already
        // added, so it has to run before `buildSections`.
        buildCard()
        buildSections()
    }

    private fun buildCard() {
        this.clear()
        val component = CardComponent(card.cardId, card.name, "Card", card.cardId, card.templateId)
        // Both faces share one component and differ only in the view type, so the back is a second
        // list row below the front.
        add(CardComponentItem(component, context, activity, null, true, CardComponentViewType.Front))
        if(card.hasBack()) {
            add(CardComponentItem(component, context, activity, null, true, CardComponentViewType.Back))
        }
    }
    private fun buildSections(){
        // A null or empty section list leaves only the face rows.
        val sections = card.sections ?: return
        if(sections.isEmpty()) return
        for(section in sections) {
            // A null section, or one with no items, is skipped; the sections after it are still added.
            if(section == null) continue
            if(section.items.isEmpty()) continue
            val container = Section()
            // Each section is wrapped in its own `Section` group, which holds a single container
            // item given the whole card, the section and the attribution.
            container.add(CardSectionContainerItem(card, section, attribution, context, activity))
            add(container)
        }
    }
}
