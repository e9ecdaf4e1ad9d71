/*
 * Binds a map component into the component_file row, using the component's own glyph or a
 * map-marker icon. A tap records the task action, then hands control to the component's perform
 * along with the tapped view.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.MapComponent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows the place's title and address; tapping the card opens directions to it in Maps.
 */
class MapItem(private val component: MapComponent,
              private var context: Context?,
              private var activity: FragmentActivity?,
              val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        // bindRow sets this listener on the card, so the view handed to perform is the card
        // itself.
        bindRow(viewHolder, activity, component.title, component.displayAddress, component.glyph, FontAwesome.Icon.faw_map_marker_alt) { perform(it) }
    }

    private fun perform(view: View) {
        Petram.assignments.componentActioned(activity!!, component.id)
        // perform tracks the action itself.
        component.perform(context!!, activity!!, view, attribution, component)
    }
}
