/*
 * Builds a horizontal strip of images for a CarouselComponent. bind recreates one ImageView for
 * each item and loads its asset with Picasso at the view's size. Each image's tap is wired to
 * perform, which credits the assignment action to the carousel but passes the image item to the
 * link for analytics.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.CarouselItemComponent
import com.dorvetor.petram.util.convertDpToPixel
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * A row of 280x160dp images that scrolls sideways. Tapping an image records the carousel's action
 * and runs that image's link, credited to the image.
 */
class CarouselItem(private val component: CarouselComponent,
                   private var context: Context?,
                   private var activity: FragmentActivity?,
                   val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_carousel

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val container = viewHolder.itemView.findViewById<LinearLayout>(R.id.carouselItems)
        // Views are reused between binds, so images from an earlier bind are cleared first.
        container.removeAllViews()
        val width = convertDpToPixel(280f, container.context).toInt()
        val height = convertDpToPixel(160f, container.context).toInt()
        val gap = convertDpToPixel(8f, container.context).toInt()
        for (item in component.items) {
            val image = ImageView(container.context)
            // marginEnd leaves a gap after every image, the last one included.
            image.layoutParams = LinearLayout.LayoutParams(width, height).apply { marginEnd = gap }
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.contentDescription = item.title
            // An item with no asset URL keeps an empty ImageView that still takes space and
            // responds to taps. resize and centerCrop decode the image at the view's size,
            // matching CENTER_CROP.
            item.asset?.assetURL()?.let { Picasso.get().load(it.toString()).resize(width, height).centerCrop().into(image) }
            image.setOnClickListener { perform(item, it) }
            container.addView(image)
        }
    }

    private fun perform(item: CarouselItemComponent, view: View) {
        // Assignment progress is recorded under the carousel's id, not the item's.
        Petram.assignments.componentActioned(activity!!, component.id)
        // An item without a link records the assignment action but opens nothing and sends no
        // analytics event.
        item.link?.perform(context!!, activity!!, view, attribution, item)
    }
}
