package com.dorvetor.petram.models.components

import android.app.Activity
import android.content.Context
import android.view.View

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class LinkComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val description: String?,
    val showDetail: Boolean,
    val backgroundColor: String?,
    val textColor: String?,
    val glyph: Glyph?,
    val linkType: LinkType?,
    val url: String?,
    val pageId: String?,
    val menuId: String?,
    val actionId: String?
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Link

    /**
     * Opens the link's target: a URL in the browser, a page, the page of a menu, or runs an
     * action. A target that does not resolve opens nothing, but the tap is still tracked, credited
     * to the component passed in or else to this link.
     */
    fun perform(context: Context, activity: Activity, view: View, attribution: Attribution?, component: Component? = null) {
        when (linkType) {
            LinkType.Web, LinkType.Survey, LinkType.SSO, LinkType.RSS -> url?.let { Petram.router.web(activity, it) }
            LinkType.Page -> pageId?.let { Petram.router.page(activity, it) }
            LinkType.Menu -> menuId?.let { Petram.application?.menuFor(it)?.second }?.let { Petram.router.page(activity, it.id) }
            LinkType.Action -> actionId?.let { Petram.application?.actionForID(it) }?.perform(activity)
            null -> {}
        }
        Petram.analytics.track(AnalyticEvent.componentActioned(context, component ?: this, attribution))
    }
}

enum class LinkType { Web, Page, Survey, SSO, Menu, RSS, Action }
