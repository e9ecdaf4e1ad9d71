/*
 * Renders a file component as a tappable card in a Groupie list, styling it from the component's
 * own colors, then the app-wide theme, then fixed defaults. Binding sets the title, background,
 * text color and glyph, then pulses the card when the active assignment task targets this
 * component. A tap reports the action to assignments and analytics, then opens the asset URL
 * through the web router. Document types open inside an embedded Google Docs viewer. The activity
 * must be non-null whenever bind or a tap runs, since both dereference it with !!.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.components.FileComponent
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class FileItem(
    private val component: FileComponent,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null
) : ComponentItem(component, context) {

    override fun getLayout(): Int = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)?.text = component.title
        // The listener is set again on every bind; setOnClickListener replaces the previous one,
        // so rebinding a recycled view does not stack handlers.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)?.setOnClickListener { perform() }

        // Background color
        if (component.backgroundColor != null) {
            // The component's color wins over the theme color. Color.parseColor throws on a
            // malformed string, so whichever source is used must hold a color string such as
            // "#RRGGBB".
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(component.backgroundColor))
        } else if (Petram.config?.theme?.components?.fileBackgroundColor != null) {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(Petram.config?.theme?.components?.fileBackgroundColor))
        } else {
            viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.WHITE)
        }

        // Text color
        if (component.textColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor(component.textColor))
        } else if (Petram.config?.theme?.components?.fileTextColor != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor(Petram.config?.theme?.components?.fileTextColor))
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.BLACK)
        }

        // Glyph
        val defaultColor = if (Petram.config?.theme?.defaultGlyphColor != null) {
            Color.parseColor(Petram.config?.theme?.defaultGlyphColor)
        } else {
            ContextCompat.getColor(this.activity!!, R.color.file_icon_default_color)
        }
        // The file icon is built before the branch because both paths hand it on: as an argument
        // to populateGlyph, or set directly when there is no glyph.
        val defaultIcon = IconicsDrawable(this.activity!!.applicationContext)
            .icon(FontAwesome.Icon.faw_file)
            .color(IconicsColor.colorInt(defaultColor))
            .size(IconicsSize.dp(48))

        if (component.glyph != null) {
            populateGlyph(this.activity!!, component.glyph, viewHolder.itemView.findViewById(R.id.icon), defaultIcon)
        } else {
            viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon).icon = (defaultIcon)
        }

        // This check runs on every bind, but only the card whose component the active task names
        // actually pulses.
        pulseForTask(viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView))
    }

    /**
     * Returns without effect when there is no active task, when the task is not ComponentActioned,
     * when it has no componentId, or when that id belongs to another component.
     */
    private fun pulseForTask(cardView: MaterialCardView) {
        val task = Petram.assignments.activeTask ?: return
        if (task.taskType != AssignmentTaskType.ComponentActioned) return
        val componentId = task.taskData.componentId ?: return
        if (componentId != this.component.id) {
            return
        }

        // Resolves the background in the same order as bind, ending in white just as bind ends in
        // Color.WHITE, so the pulse starts from the displayed color.
        val initialColor = this.component.backgroundColor
                ?: Petram.config?.theme?.components?.fileBackgroundColor ?: "#FFFFFF"
        // The task's own highlight color comes first. Falling back to the theme primary color
        // requires Petram.config to be loaded, or !! throws.
        val highlightColor = task.taskData.componentHighlightColor ?: Petram.config!!.theme.primaryColor

        pulse(cardView, initialColor, highlightColor)
    }

    /**
     * The assignment and analytics records are made before routing. Both context and activity must
     * be non-null here.
     */
    private fun perform() {
        Petram.assignments.componentActioned(this.activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, this.attribution))

        // The link comes from assetURL(), while the extension check reads asset.url. For example,
        // an asset whose url ends in ".pdf" is routed to the gview address with embedded=true and
        // url set to the assetURL string.
        val url = component.asset.assetURL().toString()
        if (hasGoogleDocExtension(component.asset)) {
            val path = "http://docs.google.com/gview?embedded=true&url=$url"
            Petram.router.web(this.activity!!, path)
        } else {
            Petram.router.web(this.activity!!, url)
        }
    }

    /**
     * A case-sensitive suffix test on the whole url string. For example, "report.PDF", or a url
     * with a query string after ".pdf", returns false and is opened directly.
     */
    private fun hasGoogleDocExtension(asset: Asset): Boolean {
        val url = asset.url.toString()
        return url.endsWith(".pdf") ||
                url.endsWith(".doc") ||
                url.endsWith(".docx") ||
                url.endsWith(".xls") ||
                url.endsWith(".xlsx")
    }
}
