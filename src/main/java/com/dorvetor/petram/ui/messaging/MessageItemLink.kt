/*
 * Renders one message as a Groupie list row with title, body, relative send time and an optional
 * link card, and handles taps on it. bind() fills the views, passing the link text to updateLink()
 * and the glyph to updateIcon(), which reads its colors from Petram.config. A tap on the card
 * marks the message read through Petram.messaging. When the message has a link, the tap then hands
 * it to perform(), which wraps the message ID in an Attribution. The stored context and activity
 * are shared by these paths and must be non-null whenever a tap or a linked icon is handled, since
 * each use goes through !!.
 */
package com.dorvetor.petram.ui.messaging

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import java.util.Calendar

class MessageItemLink(val message: Message, private var context: Context?, activity: AppCompatActivity?) : Item() {
    /**
     * Kept as FragmentActivity, a supertype of the AppCompatActivity passed in; it supplies the
     * application context for icon drawables and the host for link actions.
     */
    private var activity: FragmentActivity? = activity

    override fun getLayout(): Int {
        return R.layout.item_message_link
    }

    /**
     * Only a leftward swipe is reported for this row to an ItemTouchHelper.
     */
    override fun getSwipeDirs(): Int {
        return ItemTouchHelper.LEFT
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val titleView = viewHolder.itemView.findViewById<TextView>(R.id.title)
        val bodyView = viewHolder.itemView.findViewById<TextView>(R.id.body)
        val pubDateView = viewHolder.itemView.findViewById<TextView>(R.id.pubDate)

        titleView.text = message.title
        bodyView.text = message.body
        // Relative time with minute resolution: a message sent 90 minutes before now gives 90 / 60
        // = 1 hour, shown as 1 hour ago in English.
        pubDateView.text = DateUtils.getRelativeTimeSpanString(message.sendDate.time,
                Calendar.getInstance().timeInMillis, DateUtils.MINUTE_IN_MILLIS)

        // The link title, description and icon views are filled when the message carries a link,
        // and cleared otherwise so a recycled row shows no earlier message's link.
        val link = message.link
        if(link != null) {
            updateLink(link, viewHolder)
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.linkTitle).text = null
            viewHolder.itemView.findViewById<TextView>(R.id.linkDescription).text = null
            // The icon lookup uses a safe call, so a layout without linkIcon is skipped, while
            // both link text views must exist or the assignment throws.
            viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon = null
        }

        // The listener is set again on every bind, so a recycled row acts on the message of its
        // latest bind; readMessage runs before the link action.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            val messaging = Petram.messaging
            messaging.readMessage(context!!, message)

            // The link is read again at tap time rather than taken from the bind.
            val link = message.link
            if (link != null) {
                perform(viewHolder.itemView, link)
            }
        }
    }

    private fun perform(v: View, component: LinkComponent) {
        // Only the message ID is attributed; the two other Attribution fields stay null.
        val attribution = Attribution(null, null, message.messageID)
        component.perform(context!!, activity!!, v, attribution)
    }

    private fun updateLink(link: LinkComponent, viewHolder: GroupieViewHolder) {
        viewHolder.itemView.findViewById<TextView>(R.id.linkTitle).text = link.title
        viewHolder.itemView.findViewById<TextView>(R.id.linkDescription).text = link.description
        updateIcon(link, viewHolder)
    }

    private fun updateIcon(link: LinkComponent, viewHolder: GroupieViewHolder) {
        // The glyph color is theme.secondaryColor unless defaultGlyphColor is set, in which case
        // defaultGlyphColor wins; both are color strings such as #FF0000 parsed by
        // Color.parseColor, which throws on a string it cannot read.
        var color = Color.parseColor(Petram.config!!.theme.secondaryColor)
        val defaultGlyphColor = Petram.config!!.theme.defaultGlyphColor
        if (defaultGlyphColor != null) {
            color = Color.parseColor(defaultGlyphColor)
        }
        // Each case builds a 24 dp FontAwesome glyph in the chosen color; RSS gets the rss glyph
        // and every other case, null included, gets the link glyph.
        when (link.linkType) {
            null -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
            LinkType.Menu -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
            LinkType.Page -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
            LinkType.RSS -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_rss)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
            LinkType.SSO -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
            LinkType.Web -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
            else -> {
                viewHolder.itemView.findViewById<IconicsImageView>(R.id.linkIcon)?.icon =
                        IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_link)
                                .color(IconicsColor.colorInt(color))
                                .size(IconicsSize.dp(24))
            }
        }
    }
}
