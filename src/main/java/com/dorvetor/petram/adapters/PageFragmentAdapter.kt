/*
 * Turns a page's components into Groupie items, in page order. `buildComponents` clears the
 * adapter and passes each component to `createItem`. A component that gets no item is left out,
 * unless it is a section: `buildSection` turns a section into either a plain `Section` (title
 * hidden) or an `ExpandableGroup` headed by a `SectionItem`. `createItem` decides for each type
 * whether to show it, based on login state, the inbox, test markers and action visibility.
 * Components linked to an action hook that action so it calls `buildComponents` again, which
 * rebuilds the whole list from `page` and `menu`.
 */
package com.dorvetor.petram.adapters

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.components.AnalyticsComponent
import com.dorvetor.petram.models.components.CalendarEventComponent
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.ContactComponent
import com.dorvetor.petram.models.components.EmailComponent
import com.dorvetor.petram.models.components.FileComponent
import com.dorvetor.petram.models.components.FooterComponent
import com.dorvetor.petram.models.components.HTMLComponent
import com.dorvetor.petram.models.components.ImageComponent
import com.dorvetor.petram.models.components.InboxComponent
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.dorvetor.petram.models.components.MapComponent
import com.dorvetor.petram.models.components.MarkdownComponent
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.models.components.OnboardingComponent
import com.dorvetor.petram.models.components.PhoneComponent
import com.dorvetor.petram.models.components.RecentMessagesComponent
import com.dorvetor.petram.models.components.SectionComponent
import com.dorvetor.petram.models.components.SectionState
import com.dorvetor.petram.models.components.VideoComponent
import com.dorvetor.petram.ui.components.AnalyticsItem
import com.dorvetor.petram.ui.components.CalendarEventItem
import com.dorvetor.petram.ui.components.CardComponentItem
import com.dorvetor.petram.ui.components.CarouselItem
import com.dorvetor.petram.ui.components.ContactItem
import com.dorvetor.petram.ui.components.EmailItem
import com.dorvetor.petram.ui.components.FileItem
import com.dorvetor.petram.ui.components.FooterItem
import com.dorvetor.petram.ui.components.HTMLItem
import com.dorvetor.petram.ui.components.ImageItem
import com.dorvetor.petram.ui.components.InboxItem
import com.dorvetor.petram.ui.components.LinkItem
import com.dorvetor.petram.ui.components.MapItem
import com.dorvetor.petram.ui.components.MarkdownItem
import com.dorvetor.petram.ui.components.MenuChildrenItem
import com.dorvetor.petram.ui.components.OnboardingItem
import com.dorvetor.petram.ui.components.PhoneItem
import com.dorvetor.petram.ui.components.SectionItem
import com.dorvetor.petram.ui.components.VideoItem
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

internal class PageFragmentAdapter(private var page: Page, private var menu: Menu? = null, private var context: Context?, private var activity: FragmentActivity?) : GroupAdapter<GroupieViewHolder>() {
    init {
        // The list is complete once the constructor returns. Later changes come only from rebuilds
        // started by action callbacks.
        buildComponents()
    }

    private fun buildComponents() {
        // Clearing first means a rebuild replaces the rows instead of adding a second copy of
        // them.
        this.clear()
        for(component in page.components) {
            val item = createItem(component)
            if(item != null) {
                this.add(item)
            } else {
                // Sections reach this branch every time, because `createItem` has no `Section`
                // branch and gives null for them. Any other component that gets null is simply
                // left out.
                if(component?.componentType() == ComponentType.Section) {
                    buildSection(component as SectionComponent)
                }
            }
        }
    }

    private fun buildSection(sectionComponent: SectionComponent) {
        var isExpanded = true
        // A section starts collapsed only if it asks for that and is also collapsible. For
        // example, a section set to Collapsed but not collapsible still opens expanded.
        if(sectionComponent.initialState == SectionState.Collapsed && sectionComponent.collapsible) {
            isExpanded = false
        }

        // A section with no components adds nothing at all, not even its header.
        if (sectionComponent.components.isNotEmpty()) {
            // With the title hidden, the children go into a plain `Section` with no header, so
            // they cannot be collapsed and `isExpanded` is not used. Unlike the titled branch, the
            // children here do not get `insideSection` set.
            if(sectionComponent.hideTitle) {
                val section = Section()
                sectionComponent.components.forEach {
                    val item = createItem(it)
                    if(item != null) {
                        section.add(item)
                    }
                }
                // If every child gets null, the untitled section is dropped completely.
                if(section.itemCount > 0) {
                    this.add(section)
                }
            } else {
                val parent = SectionItem(sectionComponent, context, activity)
                val group = ExpandableGroup(parent, isExpanded)
                for (component in sectionComponent.components) {
                    if (component != null) {
                        // The flag is set before `createItem`, so the item built from this
                        // component already sees it.
                        component.insideSection = true
                        val item = createItem(component)
                        if (item != null) {
                            group.add(item)
                        }
                    }
                }
                if (group.childCount > 0) {
                    this.add(group)
                }
            }
        }
    }

    /**
     * Each branch casts the component to the class that matches its `componentType()`. A mismatch
     * throws `ClassCastException`. Most items also get an attribution that carries the page id.
     */
    private fun createItem(component: Component?): Item? {
        val attribution = Attribution(page = page.id)

        if (component == null) return null

        return when (component.componentType()) {
            ComponentType.Carousel -> CarouselItem(component as CarouselComponent, context, activity, attribution)
            ComponentType.Email -> EmailItem(component as EmailComponent, context, activity, attribution)
            ComponentType.File -> FileItem(component as FileComponent, context, activity, attribution)
            ComponentType.HTML -> HTMLItem(component as HTMLComponent, context, activity)
            ComponentType.RecentMessages -> {
                (component as RecentMessagesComponent).visible(context!!)
                null //Not Shown
            }
            ComponentType.Footer -> {
                component as FooterComponent
                // A footer that is not visible returns null right away, before any action lookup.
                if(!component.visible()) return null
                if(component.link?.linkType == LinkType.Action) {
                    // A footer with an Action link must carry an `actionId`, and
                    // `Petram.application` must be set. Otherwise the `!!` throws.
                    val action = Petram.application!!.actionForID(component.link?.actionId!!)
                    if(action != null) {
                        // The assignment replaces any callback the action already had. When the
                        // action runs, the whole list is rebuilt and its visibility is checked
                        // again.
                        action.onActionPerformed = {
                            buildComponents()
                        }
                        // Trace: if the action is found but is not visible, the result is null. If
                        // it becomes visible after a rebuild, the `FooterItem` appears. If the
                        // action is not found at all, the footer stays hidden.
                        if(action.visible(context!!))
                            FooterItem(component,  context, activity, attribution)
                        else
                            null
                    }
                    else null
                }
                else FooterItem(component,  context, activity, attribution)
            }
            ComponentType.Image -> {
                component as ImageComponent
                // This follows the footer's action handling, except that the image's own
                // visibility is not checked.
                if(component.link?.linkType == LinkType.Action) {
                    val action = Petram.application!!.actionForID(component.link?.actionId!!)
                    if(action != null) {
                        action.onActionPerformed = {
                            buildComponents()
                        }
                        if(action.visible(context!!))
                            ImageItem(component,  context, activity, attribution)
                        else
                            null
                    }
                    else null
                }
                else ImageItem(component,  context, activity, attribution)
            }
            ComponentType.Link -> {
                component as LinkComponent
                when (component.linkType) {
                    LinkType.Action -> {
                        // For links, the action id is read from the component itself rather than
                        // from a nested link.
                        val action = Petram.application!!.actionForID(component.actionId!!)
                        if(action != null) {
                            action.onActionPerformed = {
                                buildComponents()
                            }
                            if(action.visible(context!!))
                                LinkItem(component, context, activity, attribution)
                            else
                                null
                        }
                        else null
                    }
                    else -> LinkItem(component, context, activity, attribution)
                }
            }
            ComponentType.Markdown -> {
                component as MarkdownComponent
                // The markdown text has to match exactly. Either marker swaps in a built-in test
                // component and its item, which is built without an attribution.
                if (component.markdown == "TestCard1") CardComponentItem(CardComponent.testCard(), context, activity)
                else if (component.markdown == "AnalyticsComponent") AnalyticsItem(AnalyticsComponent.testComponent(), context, activity)
                else MarkdownItem(component, context, activity)
            }
            ComponentType.Onboarding -> {
                // Onboarding is shown only while `Petram.user` is null.
                if(Petram.user != null) null
                else {
                    OnboardingItem(component as OnboardingComponent, context, activity, attribution)
                }
            }
            ComponentType.Phone -> PhoneItem(component as PhoneComponent, context, activity, attribution)
            ComponentType.Video -> {
                component as VideoComponent
                // A video whose `embedURL()` is null is left out.
                if(component.embedURL() == null) null
                else VideoItem(component, context, activity)
            }
            ComponentType.MenuChildren -> {
                component as MenuChildrenComponent
                // `populateChildren` runs on every build with the current `menu` and `page`, and
                // `menu` may be null. If the children are still null afterwards, the component is
                // left out.
                component.populateChildren(menu, page)
                if(component.children == null) null else MenuChildrenItem(component, page, context, activity, attribution)
            }
            ComponentType.Contact -> ContactItem(component as ContactComponent, context, activity, attribution)
            ComponentType.CalendarEvent -> CalendarEventItem(component as CalendarEventComponent, context, activity, attribution)
            ComponentType.Inbox -> {
                component as InboxComponent
                // Trace: logged out gives null. Logged in, with zero messages and
                // `hideWhenAllRead` set, also gives null. Logged in with one or more messages
                // shows the inbox whatever the flag says.
                if (!Petram.isLoggedIn())null
                else if(Petram.messaging.messages.size == 0 && component.hideWhenAllRead) null
                else InboxItem(component, context, activity, attribution)
            }
            ComponentType.Card -> {
                val comp = component as CardComponent
                // A card component is shown only when `cardAvailable()` returns true.
                if (comp.cardAvailable())CardComponentItem(comp, context, activity, attribution)
                else null
            }
            ComponentType.Analytics-> AnalyticsItem(component as AnalyticsComponent, context, activity, attribution)
            // Any type not listed here, including `Section`, falls through to null.
            ComponentType.Map -> MapItem(component as MapComponent, context, activity, attribution)
            else -> null
        }
    }
}
