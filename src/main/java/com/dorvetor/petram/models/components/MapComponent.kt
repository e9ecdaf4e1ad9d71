/*
 * Models a map entry that, when actioned, opens driving directions to its coordinates in the
 * Google Maps app and records an analytics event. perform builds the directions URL, launches it,
 * marks the attribution as a map action, then tracks the event against the given component or,
 * without one, this component.
 */
package com.dorvetor.petram.models.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

import java.util.Locale

class MapComponent(
    id: String,
    name: String,
    type: String,
    var title: String,
    var displayAddress: String,
    val location: MapLocation,
    var showMap: Boolean = true,
    var showPin: Boolean = true,
    var pinColor: String?,
    val glyph: Glyph?
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Map

    fun perform(context: Context, activity: Activity, view: View, attribution: Attribution?, component: Component? = null) {
        // Locale.ENGLISH keeps the decimal separator a dot, so a latitude of 51.5 prints as
        // 51.500000 and not 51,500000 in comma locales.
        val uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", location.lat, location.lng, title)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Restricts the intent to the Google Maps app, so no browser or other map handler is
        // chosen.
        intent.setPackage("com.google.android.apps.maps")
        activity.startActivity(intent)

        // Set before tracking so the event built below carries the MAP subtype.
        attribution?.subType = "MAP"

        component?.let {
            Petram.analytics.track(AnalyticEvent.componentActioned(context, it, attribution))
        } ?: run {
            Petram.analytics.track(AnalyticEvent.componentActioned(context, this, attribution))
        }
    }
}
