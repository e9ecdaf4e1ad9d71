package com.dorvetor.petram.ui.components

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.util.convertDpToPixel
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

import jp.wasabeef.glide.transformations.ColorFilterTransformation

/**
 * Base of the page component items. Subclasses keep their own component and context, so the
 * constructor parameters are plain and nothing here is named like their private members.
 */
abstract class ComponentItem(component: Component, context: Context?) : Item() {
    // The adapter flags a titled section's children before building their items.
    private val insideSection = component.insideSection
    private val componentId = component.id

    /**
     * Children of a section are indented and sit flat on the page. Both cases set every value,
     * because a recycled view may come from either kind of item. A pulse left from an earlier
     * binding is stopped, and the description a previous item showed is cleared.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val view = viewHolder.itemView
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            val margin = convertDpToPixel(if (insideSection) 24f else 8f, view.context).toInt()
            it.marginStart = margin
            it.marginEnd = margin
            view.layoutParams = it
        }
        view.findViewById<MaterialCardView>(R.id.cardView)?.let {
            (it.getTag(R.id.cardView) as? ValueAnimator)?.cancel()
            it.strokeWidth = 0
            it.cardElevation = convertDpToPixel(if (insideSection) 0f else 2f, view.context)
        }
        view.findViewById<TextView>(R.id.tvDescription)?.text = null
    }

    /**
     * Draws a stroke that goes from toColor (the colour the card shows) to borderColor and back,
     * three times.
     */
    protected fun pulse(cardView: MaterialCardView, toColor: String, borderColor: String) {
        val from = Color.parseColor(toColor)
        cardView.strokeWidth = convertDpToPixel(2f, cardView.context).toInt()
        cardView.strokeColor = from
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), from, Color.parseColor(borderColor), from)
        animator.duration = 1200
        animator.repeatCount = 2
        animator.addUpdateListener { cardView.strokeColor = it.animatedValue as Int }
        cardView.setTag(R.id.cardView, animator)
        animator.start()
    }

    /**
     * Loads the glyph's URL tinted in its colour (or the theme glyph colour), else its asset in its
     * own colours, else shows the tinted default glyph.
     */
    protected fun populateGlyph(activity: Activity?, glyph: Glyph?, icon: IconicsImageView, defaultGlyph: IconicsDrawable) {
        val color = Color.parseColor(glyph?.color ?: Petram.config?.theme?.glyphColor() ?: "#626262")
        val glyphURL = glyph?.glyphUrl
        val assetURL = glyph?.asset?.assetURL()?.toString()
        icon.clearColorFilter()
        if (glyphURL != null && activity != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            Glide.with(activity)
                .load(glyphURL)
                .placeholder(defaultGlyph)
                .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(color)))
                .into(icon)
        } else if (assetURL != null) {
            Glide.with(icon).load(assetURL).placeholder(defaultGlyph).into(icon)
        } else {
            Glide.with(icon).clear(icon)
            icon.icon = defaultGlyph
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Pulses the card while the active task asks for this component to be actioned; with no task
     * colour the border uses the theme's primary colour.
     */
    protected fun highlightForTask(cardView: MaterialCardView, cardColor: String = "#FFFFFF") {
        val task = Petram.assignments.activeTask ?: return
        if (task.taskType != AssignmentTaskType.ComponentActioned || task.taskData.componentId != componentId) return
        pulse(cardView, cardColor, task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor)
    }

    /**
     * Fills a component_file row: title, optional description, the glyph or a 48dp default icon,
     * and white card colours. A row with an action is tappable and pulses for its task.
     */
    protected fun bindRow(viewHolder: GroupieViewHolder, activity: Activity?, title: CharSequence?, description: CharSequence?,
                          glyph: Glyph?, defaultIcon: IIcon, onTap: View.OnClickListener?) {
        val view = viewHolder.itemView
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
        view.findViewById<TextView>(R.id.tvDescription).text = description
        view.findViewById<TextView>(R.id.tvDescription).setTextColor(Color.DKGRAY)

        val glyphColor = Petram.config?.theme?.defaultGlyphColor?.let { Color.parseColor(it) }
            ?: ContextCompat.getColor(view.context, R.color.phone_icon_color)
        val fallback = IconicsDrawable(view.context).icon(defaultIcon).color(IconicsColor.colorInt(glyphColor)).size(IconicsSize.dp(48))
        val icon = view.findViewById<IconicsImageView>(R.id.icon)
        if (glyph != null) {
            populateGlyph(activity, glyph, icon, fallback)
        } else {
            Glide.with(icon).clear(icon)
            icon.clearColorFilter()
            icon.icon = fallback
        }

        val cardView = view.findViewById<MaterialCardView>(R.id.cardView)
        cardView.setCardBackgroundColor(Color.WHITE)
        cardView.setOnClickListener(onTap)
        cardView.isClickable = onTap != null
        if (onTap != null) highlightForTask(cardView)
    }
}
