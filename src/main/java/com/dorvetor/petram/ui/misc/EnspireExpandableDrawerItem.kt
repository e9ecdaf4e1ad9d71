/*
 * Drawer item that expands like ExpandableDrawerItem but uses its own layout, reports clicks on
 * the arrow's container to an optional listener, and resets its icon view on each bind. Binding
 * runs the base binding first. It then cancels any pending image load, clears the bitmap and tint,
 * and applies this item's own icon and color.
 */
package com.dorvetor.petram.ui.misc

import android.graphics.PorterDuff
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dorvetor.petram.R
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.util.DrawerImageLoader

open class EnspireExpandableDrawerItem: ExpandableDrawerItem() {
    interface ArrowOnClickListener {
        fun onClick(drawerItem: EnspireExpandableDrawerItem)
    }

    private var mOnArrowClickListener: ArrowOnClickListener? = null

    /**
     * Returns the same item so the call can be chained with other builder calls.
     */
    fun withOnArrowClickListener(onArrowClickListener: ArrowOnClickListener): EnspireExpandableDrawerItem {
        mOnArrowClickListener = onArrowClickListener
        return this
    }

    override val layoutRes: Int
        get() = R.layout.material_drawer_item_expandable_custom

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        // The arrow must exist and sit inside a LinearLayout, or the !! or the cast throws; that
        // container is the click target.
        val arrowClickView: View = holder.arrow!!.parent as LinearLayout
        arrowClickView.setOnClickListener {
            if (mOnArrowClickListener != null) {
                mOnArrowClickListener!!.onClick(this)
            }
        }

        DrawerImageLoader.instance.cancelImage(holder.itemView.findViewById(R.id.material_drawer_icon))
        holder.itemView.findViewById<AppCompatImageView>(R.id.material_drawer_icon).setImageBitmap(null)

        val iconColor = this.iconColor
        if (iconColor != null) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.material_drawer_icon)
                    .setColorFilter(iconColor.colorInt, PorterDuff.Mode.SRC_ATOP)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.material_drawer_icon).clearColorFilter()
        }

        // With no icon holder the view keeps the null bitmap set above.
        val iconHolder = this.icon
        if (iconHolder != null)
            ImageHolder.applyToOrSetInvisible(
                iconHolder,
                holder.itemView.findViewById<AppCompatImageView>(
                    R.id.material_drawer_icon
                ), "customUrlItem"
            )
    }
}
