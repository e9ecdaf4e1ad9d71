package com.dorvetor.petram.ui.components

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.AnalyticsComponent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows the title (the name when there is none) and one "key: value" line per value, sorted by
 * key. It has no tap action.
 */
class AnalyticsItem(private val component: AnalyticsComponent,
                    context: Context?,
                    private var activity: FragmentActivity?,
                    val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val values = component.values.orEmpty().toSortedMap().map { "${it.key}: ${it.value}" }.joinToString("\n")
        bindRow(viewHolder, activity, component.title ?: component.name, values, null, FontAwesome.Icon.faw_chart_bar, null)
    }
}
