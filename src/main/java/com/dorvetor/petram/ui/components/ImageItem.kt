package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.ImageComponent
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Full-width image. When the asset gives its size, the row takes the image's aspect ratio before it
 * loads. Tapping it records the action and runs the optional link.
 */
class ImageItem(private val component: ImageComponent,
                private var context: Context?,
                private var activity: FragmentActivity?,
                val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_image

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val imageView = viewHolder.itemView.findViewById<ImageView>(R.id.imageView)
        val margins = (viewHolder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.marginStart + it.marginEnd } ?: 0
        val width = viewHolder.itemView.resources.displayMetrics.widthPixels - margins
        val size = component.asset?.details?.image
        // The layout is shared with FooterItem, which fixes the height, so it is always set here.
        imageView.layoutParams = imageView.layoutParams.apply {
            height = if (size != null && size.width > 0) width * size.height / size.width else ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val url = component.asset?.assetURL()?.toString()
        if (url == null) {
            imageView.setImageDrawable(null)
        } else if (size != null && size.width > 0) {
            Picasso.get().load(url).fit().centerInside().into(imageView)
        } else {
            Picasso.get().load(url).into(imageView)
        }

        imageView.setOnClickListener { perform(it) }
        highlightForTask(viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView))
    }

    private fun perform(view: View) {
        Petram.assignments.componentActioned(activity!!, component.id)
        // Without a link, a tap only records the task action; perform tracks it otherwise.
        component.link?.perform(context!!, activity!!, view, attribution, component)
    }
}
