/*
 * Shows a footer image in a Groupie list, using the component's own asset or, failing that, the
 * footer asset from the app config. Binding sizes the image view to the screen width minus 16dp
 * and derives its height from the image's aspect ratio. Picasso then loads the image at exactly
 * that size. When a URL resolves, the image becomes tappable and the card pulses if the active
 * assignment task targets this component. A tap notifies assignments and then runs the component's
 * link, if it has one.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.FooterComponent
import com.dorvetor.petram.util.convertDpToPixel
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class FooterItem(private val component: FooterComponent,
                 private var context: Context?,
                 private var activity: FragmentActivity?,
                 val attribution: Attribution? = null
) : ComponentItem(component, context) {
    /**
     * Built once in init from the activity's application context, so the activity must be non-null
     * when the item is created.
     */
    private val placeholder : IconicsDrawable

    init {
        this.placeholder = IconicsDrawable(this.activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_image)
            .color(IconicsColor.colorInt(Color.DKGRAY))
            .size(IconicsSize.dp(72))
    }

    override fun getLayout() = R.layout.component_image

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        val imageView = viewHolder.itemView.findViewById<ImageView>(R.id.imageView)
        val params = imageView.layoutParams

        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels

        // With no asset from either source, bind stops here. The layout height is left as it was,
        // and no image load or click handler is set.
        val footer = footerAsset() ?: return

        val width = screenWidth - convertDpToPixel(16f, context!!).toInt()
        // The asset details must carry image dimensions, or !! throws.
        val imageWidth: Int = footer.details!!.image!!.width
        val imageHeight: Int = footer.details!!.image!!.height

        // Height is width divided by the aspect ratio. For example, if 16dp converts to 48px on a
        // 1080px screen, width is 1032, and a 2000×1000 image gets scaledHeight 1032 × (1 / 2.0) =
        // 516.
        val scaledHeight = width * (1f / (imageWidth / imageHeight.toFloat()))
        params.height = scaledHeight.toInt()
        imageView.layoutParams = params
        imageView.requestLayout()

        // url() follows the same component-then-config order as footerAsset, but can still be null
        // if assetURL() yields null. In that case there is no load, click or pulse.
        url()?.let {
            // The resize matches the layout height set above, so the loaded bitmap fills the view
            // at its computed pixel size.
            Picasso.get().load(it).resize(width, scaledHeight.toInt()).into(imageView)

            imageView.setOnClickListener {
                perform(viewHolder.itemView)
            }

            pulseForTask(viewHolder.itemView.findViewById(R.id.cardView))
        }
    }

    private fun footerAsset() : Asset? {
        return this.component.asset ?: Petram.config?.assets?.footerAsset
    }

    private fun url(): String? {
        return this.component.asset?.assetURL()?.toString() ?: Petram.config?.assets?.footerAsset?.assetURL()?.toString()
    }

    /**
     * Uses the same task match as the file card, but the pulse always starts from white rather
     * than from a component or theme color.
     */
    private fun pulseForTask(cardView: MaterialCardView) {
        val task = Petram.assignments.activeTask ?: return
        if (task.taskType != AssignmentTaskType.ComponentActioned) return
        val componentId = task.taskData.componentId ?: return
        if (componentId != this.component.id) {
            return
        }

        val initialColor = "#FFFFFF"
        val highlightColor = task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor

        pulse(cardView, initialColor, highlightColor)
    }

    /**
     * The assignment is recorded first. The link, if present, then handles the tap with the tapped
     * view and the attribution; with no link, only the assignment record happens.
     */
    private fun perform(view: View) {
        Petram.assignments.componentActioned(this.activity!!, this.component.id)
        this.component.link?.perform(context!!, this.activity!!, view, this.attribution, this.component)
    }
}
