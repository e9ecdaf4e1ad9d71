package com.dorvetor.petram.ui.components

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.PhoneComponent
import com.dorvetor.petram.ui.misc.Dialer
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows the title and number; tapping the card calls the number (asking for CALL_PHONE first when
 * needed).
 */
class PhoneItem(private val component: PhoneComponent,
                private var context: Context?,
                private var activity: FragmentActivity?,
                val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        bindRow(viewHolder, activity, component.title, component.phoneNumber, component.glyph, FontAwesome.Icon.faw_phone) { perform() }
    }

    private fun perform() {
        val host = activity!!
        Petram.assignments.componentActioned(host, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))

        // The permission manager keeps the dialer, so the call goes ahead once the user grants
        // CALL_PHONE.
        val dialer = Dialer(component.phoneNumber, host, activity)
        Petram.getPermissions().add(dialer)
        dialer.dial()
    }
}
