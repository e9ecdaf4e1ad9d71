/*
 * A calendar event component. startDate is required; when endDate is null, CalendarEventItem
 * treats the event as ending at its start.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

import java.util.Date

class CalendarEventComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val location: String?,
    val description: String?,
    val startDate: Date,
    val endDate: Date?
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.CalendarEvent
}
