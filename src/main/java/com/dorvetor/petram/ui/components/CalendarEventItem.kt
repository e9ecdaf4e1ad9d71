/*
 * Binds a CalendarEventComponent into the shared file-row layout through ComponentItem.bindRow. On
 * tap, it records the action with assignments and analytics, then opens the calendar's insert
 * screen prefilled from the component. The context and activity passed in must be non-null by the
 * time the row is tapped.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.text.format.DateUtils
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.CalendarEventComponent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows an event's title, time and place; tapping the card offers to add it to the calendar. An
 * event without an end date is shown and added as ending when it starts.
 */
class CalendarEventItem(private val component: CalendarEventComponent,
                        private var context: Context?,
                        private var activity: FragmentActivity?,
                        val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val start = component.startDate.time
        // Example: an event starting at 9:00 with no end uses 9:00 for both ends, so a single date
        // and time is shown; with an end at 10:00 the same day, a time range is shown.
        val time = DateUtils.formatDateRange(viewHolder.itemView.context, start, component.endDate?.time ?: start,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
        // listOfNotNull drops a missing location, so no empty trailing line appears.
        val details = listOfNotNull(time, component.location).joinToString("\n")
        bindRow(viewHolder, activity, component.title, details, null, FontAwesome.Icon.faw_calendar_plus) { perform() }
    }

    private fun perform() {
        // The !! operators throw if the item was built with a null activity or context. The
        // assignment and analytics calls run before the intent, so the tap is counted even if no
        // calendar app handles it.
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))

        val start = component.startDate.time
        // ACTION_INSERT on the events URI opens a new-event editor prefilled with these extras;
        // the user still has to save the event.
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
        intent.putExtra(CalendarContract.Events.TITLE, component.title)
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, component.location)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, component.description)
        // The begin and end extras are epoch milliseconds, as Date.time gives. The end falls back
        // to the start, matching what bind shows.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, component.endDate?.time ?: start)
        activity?.startActivity(intent)
    }
}
