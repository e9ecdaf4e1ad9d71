/*
 * Binds an Assignment to a Groupie list card, showing its title, its markdown description rendered
 * through MarkyMark with PetramFlavor, its task and due-date text, a glyph image, and styling that
 * depends on its status. bind first resets the stroke width and the due-date and task styling,
 * then layers the theme tint, the outline, and the status overrides on top. Because these views
 * can be rebound for another assignment, those defaults must come before the overrides.
 * populateGlyph loads the glyph picture with Glide from the glyph URL, or else from the glyph
 * asset, or else uses the FontAwesome circle. Context and activity are force-unwrapped, so both
 * must be non-null when the item is built and bound.
 */
package com.dorvetor.petram.ui.assignments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.AssignmentStatus
import com.dorvetor.petram.models.Glyph
import com.dorvetor.petram.networking.PicassoImageLoader
import com.dorvetor.petram.util.GlideApp
import com.dorvetor.petram.util.convertDpToPixel
import com.dorvetor.petram.util.markdown.PetramFlavor
import com.m2mobi.markymarkandroid.MarkyMarkAndroid
import com.m2mobi.markymarkandroid.MarkyMarkView
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

import jp.wasabeef.glide.transformations.ColorFilterTransformation

import kotlinx.android.synthetic.main.item_assignment.view.*

class AssignmentItem(
	val assignment: Assignment,
	private var context: Context?,
	private var activity: Activity?,
	private var detail: Boolean = false
): Item() {
	// Built once per item when it is constructed, so a null activity or context throws here,
	// before any bind.
	private val markyMark = MarkyMarkAndroid.getMarkyMark(activity!!,
		PetramFlavor(),
        PicassoImageLoader(context!!)
	)

	override fun getLayout() = R.layout.item_assignment

	override fun bind(viewHolder: GroupieViewHolder, position: Int) {
		viewHolder.itemView.tvTitle.text = assignment.title
		// The safe call leaves the markdown step out when the inflated layout has no
		// markdownDescription view.
		viewHolder.itemView.markdownDescription?.setMarkyMark(markyMark)
		viewHolder.itemView.markdownDescription?.setMarkdown(assignment.description)
		viewHolder.itemView.tvTaskDescription.text = assignment.taskDescription(activity!!)
		viewHolder.itemView.tvDueDate.text = assignment.dueDateDescription(activity!!)
		// Starts at zero so that a stroke appears only when the outline, light-background, or
		// urgency branches below set one.
		viewHolder.itemView.assignmentCard.strokeWidth = 0

		// Luminance runs from 0 to 1. A primary color above 0.85, which is near white, gives the
		// spacer the secondary color list instead.
		if (ColorUtils.calculateLuminance(Color.parseColor(Petram.config!!.theme.primaryColor)) > 0.85) {
			viewHolder.itemView.spacerView.backgroundTintList = Petram.config!!.theme.secondaryColorList()
		} else {
			viewHolder.itemView.spacerView.backgroundTintList = Petram.config!!.theme.primaryColorList()
		}
        // The outline is 1dp, converted to pixels for the current display density.
        assignment.outlineColor?.let {
			viewHolder.itemView.assignmentCard
				.strokeWidth =  convertDpToPixel(1F, context!!).toInt()
			viewHolder.itemView.assignmentCard
				.strokeColor = Color.parseColor(it)
        } ?: let {
			// For the case where the app background is light and the itemview background is similar
			// in color. If there is no outline color, add a very light outline here.
			if (ColorUtils.calculateLuminance(Color.parseColor(Petram.config!!.theme.appBackgroundColor)) > 0.85) {
				viewHolder.itemView.assignmentCard
					.strokeWidth =  convertDpToPixel(1F, context!!).toInt()
				viewHolder.itemView.assignmentCard
					.strokeColor = Color.parseColor("#33626262")
			}
        }

		// A 64dp circle in the primary color, which populateGlyph uses as the Glide placeholder
		// and as its last fallback.
		val icon = IconicsDrawable(activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_circle).color(
                IconicsColor.parse(Petram.config!!.theme.primaryColor))
            .size(IconicsSize.dp(64))

		populateGlyph(activity, assignment.glyph, viewHolder.itemView.icon, icon)

		// These neutral values are defaults that the status switch below may override.
		viewHolder.itemView.tvDueDate.setTextColor(Color.parseColor("#626262"))
		viewHolder.itemView.tvDueDate.alpha = 1f
		viewHolder.itemView.dueDateIcon.icon = (IconicsDrawable(activity!!.applicationContext)
			.icon(FontAwesome.Icon.faw_clock)
			.color(IconicsColor.parse("#626262"))
			.size(IconicsSize.dp(16)))
		viewHolder.itemView.dueDateIcon.alpha = 1F
		viewHolder.itemView.tvTaskDescription.setTextColor(Color.parseColor("#000000"))
		viewHolder.itemView.taskDetailIcon.icon = (IconicsDrawable(activity!!.applicationContext)
			.icon(FontAwesome.Icon.faw_list_ol)
			.color(IconicsColor.parse("#626262"))
			.size(IconicsSize.dp(16)))

		// The detail screen binds with detail set, so only list cards navigate to the detail view
		// on click.
		if (!detail) {
			viewHolder.itemView.assignmentCard.setOnClickListener {
				Petram.router.assignmentDetail(activity, assignment.id)
			}
		}

		// NotStarted and InProgress share the same urgency styling. A red 3-pixel stroke replaces
		// any outline set above, and unlike the 1dp outline, this width is not converted from dp.
		when (assignment.status) {
			AssignmentStatus.NotStarted -> {
				if (assignment.isUrgentlyDue()) {
					viewHolder.itemView.tvDueDate.setTextColor(Color.parseColor("#B91C1C"))
					viewHolder.itemView.dueDateIcon.icon = (IconicsDrawable(activity!!.applicationContext)
						.icon(FontAwesome.Icon.faw_exclamation_circle)
						.color(IconicsColor.parse("#B91C1C"))
						.size(IconicsSize.dp(16)))
					viewHolder.itemView.assignmentCard.strokeColor = Color.parseColor("#B91C1C")
					viewHolder.itemView.assignmentCard.strokeWidth = 3
				}
			}
			AssignmentStatus.InProgress -> {
				if (assignment.isUrgentlyDue()) {
					viewHolder.itemView.tvDueDate.setTextColor(Color.parseColor("#B91C1C"))
					viewHolder.itemView.dueDateIcon.icon = (IconicsDrawable(activity!!.applicationContext)
						.icon(FontAwesome.Icon.faw_exclamation_circle)
						.color(IconicsColor.parse("#B91C1C"))
						.size(IconicsSize.dp(16)))
					viewHolder.itemView.assignmentCard.strokeColor = Color.parseColor("#B91C1C")
					viewHolder.itemView.assignmentCard.strokeWidth = 3
				}
			}
			// A finished assignment shows a green check and fades both the due-date icon and its
			// text to half opacity.
			AssignmentStatus.Finished -> {
				viewHolder.itemView.dueDateIcon.icon = (IconicsDrawable(activity!!.applicationContext)
					.icon(FontAwesome.Icon.faw_check_circle)
					.color(IconicsColor.parse("#10B981"))
					.size(IconicsSize.dp(16)))
				viewHolder.itemView.dueDateIcon.alpha = 0.5f
				viewHolder.itemView.tvDueDate.alpha = 0.5f
			}
		}
	}

	// The colour is the glyph's own colour when it has one and the theme default otherwise. For
	// example, a glyph with a null colour is tinted with defaultGlyphColor.
	private fun populateGlyph(activity: Activity?,
							  glyph: Glyph?,
							  icon: IconicsImageView,
							  drawable: IconicsDrawable) {
		val defaultGlyphColor = Color.parseColor(Petram.config!!.theme.defaultGlyphColor)
		val color = if (glyph?.color != null) {
			Color.parseColor(glyph.color)
		} else {
			defaultGlyphColor
		}

		// The tint is set on the view before any load, so the placeholder is tinted too.
		icon.setColorFilter(
			color,
			PorterDuff.Mode.SRC_ATOP
		)

		val glyphURL = glyph?.glyphUrl
		// into() returns a target, so this is null only when there is no glyph URL.
		var target = if (glyph != null && glyphURL != null) {
			GlideApp.with(activity!!)
				.load(glyphURL.toString())
				.placeholder(drawable)
				.apply(RequestOptions.bitmapTransform(ColorFilterTransformation(color)))
				.into(icon)
		} else {
			null
		}

		if (target == null) {
			// No glyph URL: fall back to the glyph asset, then to the placeholder icon
			if (glyph?.color != null) {
				icon.setColorFilter(
					Color.parseColor(glyph.color),
					PorterDuff.Mode.SRC_ATOP
				)
			} else {
				icon.clearColorFilter()
				icon.setColorFilter(
					defaultGlyphColor,
					PorterDuff.Mode.SRC_ATOP
				)
			}

			val asset = glyph?.asset
			if (asset != null) {
				val assetURL = asset.assetURL().toString()
				// The filter is cleared so that the asset image keeps its own colours, replacing
				// the tint set just above.
				icon.clearColorFilter()
				target = GlideApp.with(icon)
					.load(assetURL)
					.placeholder(drawable)
					.into(icon)
			}

			// This is reached only when there is neither a glyph URL nor an asset, so the tinted
			// 64dp circle is shown.
			if (target == null) {
				icon.icon = (drawable)
				icon.setColorFilter(
					color,
					PorterDuff.Mode.SRC_ATOP
				)
			}
		}
	}
}
