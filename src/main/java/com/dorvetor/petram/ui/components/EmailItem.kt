/*
 * Shows an email component as a tappable card in a Groupie list, and taps open a chooser for
 * composing a mail. bind sets the title and shows or hides the recipient according to showDetail.
 * It then resolves the background color, the text colors and the icon, each in the same order: the
 * component's value, then the theme's components value, then a built-in default. Tapping the card
 * tracks analytics, records the assignment action and starts a chooser for a mailto intent filled
 * from the component.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.EmailComponent
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class EmailItem(private val component: EmailComponent, private var context: Context?, private var activity: FragmentActivity?, val attribution: Attribution? = null): ComponentItem(component, context) {
    override fun getLayout(): Int {
        return R.layout.component_email
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = this.component.title

        // Both branches set text and visibility, because a recycled row may still hold the
        // recipient of an earlier component.
        if (this.component.showDetail) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient)?.text = this.component.recipient
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient)?.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient)?.text = null
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient)?.visibility = View.GONE
        }

        // The listener is set again on every bind, so a recycled card acts on the component bound
        // now.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)?.setOnClickListener { perform(component) }

        // Color strings go through Color.parseColor. For example, a null component color with a
        // theme emailBackgroundColor set gives the theme color, and both null gives white.
        val backgroundColor = component.backgroundColor

        if (backgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(backgroundColor))
        } else if (Petram.config?.theme?.components?.emailBackgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.emailBackgroundColor))
        } else {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.WHITE)
        }

        // Title and recipient share the given color; only the built-in default differs, with a
        // black title and a dark gray recipient.
        val textColor = component.textColor

        if (textColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor(textColor))
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient).setTextColor(Color.parseColor(textColor))
        } else if (Petram.config?.theme?.components?.emailTextColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor(Petram.config?.theme?.components?.emailTextColor))
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient).setTextColor(Color.parseColor(Petram.config?.theme?.components?.emailTextColor))
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
            viewHolder.itemView.findViewById<TextView>(R.id.tvRecipient).setTextColor(Color.DKGRAY)
        }

        val theme = Petram.config?.theme
        // The default icon's color is the theme defaultGlyphColor when set, otherwise the
        // phone_icon_color resource; the icon is a 48dp envelope.
        val color = if (theme?.defaultGlyphColor != null) Color.parseColor(theme.defaultGlyphColor) else ContextCompat.getColor(activity!!.applicationContext, R.color.phone_icon_color)
        val defaultGlyph = IconicsDrawable(activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_envelope)
            .color(IconicsColor.colorInt(color))
            .size(IconicsSize.dp(48))

        val glyph = component.glyph

        // Same order as the colors: component glyph, then theme emailGlyph, each passed to
        // populateGlyph together with the default envelope, which is set directly when neither
        // exists.
        if (glyph != null) {
            populateGlyph(activity, glyph, viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon), defaultGlyph)
        } else if (Petram.config?.theme?.components?.emailGlyph != null) {
            populateGlyph(activity, Petram.config?.theme!!.components!!.emailGlyph!!, viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon), defaultGlyph)
        } else {
            viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon).icon = (defaultGlyph)
        }
    }

    private fun perform(emailComponent: EmailComponent) {
        // Analytics is tracked before the assignment action is recorded and before the chooser
        // opens.
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!,this.component, attribution))

        Petram.assignments.componentActioned(activity!!, emailComponent.id)

        // ACTION_SENDTO with a mailto URI built from the recipient targets apps that handle mailto
        // links.
        val emailIntent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", emailComponent.recipient, null)
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailComponent.subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailComponent.body)
        // createChooser shows an app picker on each tap, titled with the component title.
        activity?.startActivity(Intent.createChooser(
            emailIntent,
            emailComponent.title
        ))
    }
}
