/*
 * Renders a link component as a tappable card in a Groupie list and runs the component's action
 * when the card is tapped. bind fills in the title and an optional description. style then picks
 * the card background, the title color and the icon, each taken from the component first, then
 * from the app theme config, then from a built-in default. A tap first reports the component to
 * the assignments tracker and then calls the component's own perform. If the active assignment
 * task is waiting on this component, the card pulses between its background and a highlight color.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * The activity is used to build icon drawables and is passed to perform. The attribution is handed
 * unchanged to component.perform.
 */
class LinkItem(
    private val component: LinkComponent,
    context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution?=null) : ComponentItem(component, context) {

    /**
     * Kept as a property so perform can pass it to component.perform. It is never reassigned in
     * this class.
     */
    private var context: Context? = context

    override fun getLayout(): Int {
        // The layout must provide cardView, tvTitle, tvDescription and icon, which bind and style
        // look up by id.
        return R.layout.component_file
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)?.let { it.text=component.title }
        // The description is cleared explicitly when showDetail is false. Groupie reuses views, so
        // a recycled row would otherwise keep the previous item's description.
        if (component.showDetail) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvDescription)?.let { it.text=component.description }
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvDescription)?.let { it.text = null }
        }

        style(component, viewHolder)

        // The listener captures this bind's viewHolder. Each rebind sets a new listener, so a
        // recycled card acts for the item bound last.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)?.let {
            it.setOnClickListener {
                perform(viewHolder.itemView)
            }
        }

        // Looked up with !! because pulseForTask needs a card. A layout without cardView throws
        // here.
        val cardView=viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!
        pulseForTask(cardView)
    }

    private fun pulseForTask(cardView: MaterialCardView) {
        // Pulses only when all three hold: a task is active, its type is ComponentActioned, and
        // its componentId equals this component's id. Otherwise the card stays as style drew it.
        Petram.assignments.activeTask?.let {task ->
            if (task.taskType==AssignmentTaskType.ComponentActioned) {
                task.taskData.componentId?.let {componentId ->
                    if (componentId==component.id) {
                        // Uses the same fallback order as style's background, so the pulse returns
                        // to the color already shown. For example, with no component color and a
                        // theme linkBackgroundColor of "#EEEEEE", the result is "#EEEEEE". With
                        // neither set, it is white.
                        val defaultColor = component.backgroundColor ?: Petram.config?.theme?.components?.linkBackgroundColor ?: "#FFFFFF"
                        // A task-specific highlight color wins. Otherwise the theme primary color
                        // is used, which requires Petram.config to be loaded.
                        val highlightColor = task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor
                        pulse(cardView, defaultColor, highlightColor)
                    }
                }
            }
        }

    }

    private fun style(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // Colors are hex strings read by Color.parseColor, which throws IllegalArgumentException
        // on a malformed value.
        if (component.backgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!
                .setCardBackgroundColor(Color.parseColor(component.backgroundColor!!))
        } else {
            Petram.config?.theme?.components?.linkBackgroundColor?.let {
                viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!
                    .setCardBackgroundColor(Color.parseColor(it))
            } ?: run {
                viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)!!
                    .setCardBackgroundColor(Color.WHITE)
            }
        }

        // Only the title takes the text color. The description keeps the color from the layout.
        if (component.textColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)!!
                .setTextColor(Color.parseColor(component.textColor!!))
        } else {
            Petram.config?.theme?.components?.linkTextColor?.let {
                viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)!!
                    .setTextColor(Color.parseColor(it))
            } ?: run {
                viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)!!
                    .setTextColor(Color.BLACK)
            }
        }

        val icon = viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)

        // Falls back to the phone_icon_color resource when the theme sets no defaultGlyphColor.
        // activity must be non-null here.
        val defaultGlyphColor=Petram.config?.theme?.defaultGlyphColor?.let {
            Color.parseColor(it)
        } ?: kotlin.run {
            ContextCompat.getColor(activity!!.applicationContext, R.color.phone_icon_color)
        }

        // A 48dp phone icon in that color, handed to populateGlyph as its fallback drawable.
        val defaultGlyph= IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_phone).color(IconicsColor.colorInt(defaultGlyphColor)).size(
            IconicsSize.dp(48))

        component.glyph?.let {
            populateGlyph(activity, it, icon, defaultGlyph)
        } ?: run {
            updateIcon(link, viewHolder)
        }



            // Icon precedence is the component's glyph, then the theme's linkGlyph, then
            // updateIcon's type-based icon. This block runs after the one above, so its choice is
            // the one left on the view.
            component.glyph?.let {
                populateGlyph(activity, it, viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)!!, defaultGlyph)
            } ?: run {
                Petram.config?.theme?.components?.linkGlyph?.let { configGlyph ->
                    populateGlyph(activity, configGlyph, viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)!!, defaultGlyph)
                } ?: kotlin.run {
                    updateIcon(link,viewHolder)
                }
            }


    }

    private fun updateIcon(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // Here a missing defaultGlyphColor falls back to the theme secondary color, not to a
        // resource as in style. Petram.config must be non-null.
        val iconColor=Petram.config!!.theme.defaultGlyphColor ?: Petram.config!!.theme.secondaryColor
        val defaultGlyphColor=Color.parseColor(iconColor)
        // Removes any color filter left on the reused image view, so only the drawable's own color
        // shows.
        viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)!!.clearColorFilter()
        // Every link type, including null and any type not listed, gets a 24dp link icon, except
        // RSS, which gets an RSS icon.
        when (link.linkType) {
            null -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            LinkType.Web -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            LinkType.Page -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            LinkType.Survey -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            LinkType.SSO -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            LinkType.Menu -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            LinkType.RSS -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_rss).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
            else -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)?.let {
                    it.icon = (IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link).color(IconicsColor.colorInt(defaultGlyphColor)).size(IconicsSize.dp(24)))
                }
            }
        }
    }


    private fun perform(view: View) {
        // The assignment tracker is told about the tap before the component's action runs. Both
        // calls require activity to be non-null.
        Petram.assignments.componentActioned(activity!!, component.id)

        // Passes the component itself as the last argument, together with the attribution given at
        // construction.
        component.perform(context!!, activity!!, view, attribution, component)
    }
}
