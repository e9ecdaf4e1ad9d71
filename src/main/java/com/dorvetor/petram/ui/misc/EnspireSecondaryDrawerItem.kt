/*
 * Secondary drawer item that binds its icon view again on top of the base binding, so a reused row
 * shows neither the previous item's image nor its tint. Any image load still running for the view
 * is cancelled and the bitmap set to null, then this item's tint and icon are applied.
 */
package com.dorvetor.petram.ui.misc

import android.graphics.PorterDuff
import androidx.appcompat.widget.AppCompatImageView
import com.dorvetor.petram.R
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.util.DrawerImageLoader

class EnspireSecondaryDrawerItem: SecondaryDrawerItem() {
    override fun bindView(holder: AbstractBadgeableDrawerItem.ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)

        DrawerImageLoader.instance.cancelImage(holder.itemView.findViewById(R.id.material_drawer_icon))
        holder.itemView.findViewById<AppCompatImageView>(R.id.material_drawer_icon).setImageBitmap(null)

        val iconColor = this.iconColor
        if (iconColor != null) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.material_drawer_icon)
                    .setColorFilter(iconColor.colorInt, PorterDuff.Mode.SRC_ATOP)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.material_drawer_icon).clearColorFilter()
        }

        val iconHolder = this.icon
        if (iconHolder != null)
            // The tag customUrlItem is passed along with the holder; with no holder the view is
            // left without a bitmap.
            ImageHolder.applyToOrSetInvisible(
                iconHolder,
                holder.itemView.findViewById<AppCompatImageView>(
                    R.id.material_drawer_icon
                ), "customUrlItem"
            )
    }
}
