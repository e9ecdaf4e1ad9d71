/*
 * Binds an inbox entry into the component_file row. The unread count is its description and the
 * theme's inbox glyph is its icon, with an inbox icon as the default when the theme gives none. A
 * tap records the task action and analytics, then routes to the inbox screen.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.InboxComponent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows how many messages are unread; tapping the card opens the inbox.
 */
class InboxItem(private val component: InboxComponent,
                private var context: Context?,
                private var activity: FragmentActivity?,
                val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val resources = viewHolder.itemView.resources
        // loadMessages is called before the unread count is read, and this happens again on every
        // bind.
        Petram.messaging.loadMessages(viewHolder.itemView.context)
        // Counted at bind time from the stored messages.
        val unread = Petram.messaging.messages.count { !it.read }
        // The count is passed twice: once to pick the plural form and once to fill the format. For
        // example, 3 unread picks the English 'other' form and prints 3.
        bindRow(viewHolder, activity, component.title, resources.getQuantityString(R.plurals.inbox_unread, unread, unread),
            Petram.config?.theme?.inboxGlyph, FontAwesome.Icon.faw_inbox) { perform() }
    }

    private fun perform() {
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))
        Petram.router.inbox(activity!!)
    }
}
