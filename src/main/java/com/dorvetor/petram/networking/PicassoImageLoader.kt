/*
 * Connects the markdown renderer's ImageLoader to Picasso. Each load creates a Target and holds it
 * in pending until Picasso calls back. The target then converts the bitmap into a drawable for
 * onLoaded. A failed load drops the target and never calls onLoaded.
 */
package com.dorvetor.petram.networking

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.m2mobi.markymarkandroid.ImageLoader
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/** Loads markdown images through Picasso. */
class PicassoImageLoader(private val context: Context) : ImageLoader {
    // Picasso holds targets weakly, so they are kept here until their image has loaded or failed.
    private val pending = HashSet<Target>()

    override fun load(url: String, onLoaded: (Drawable) -> Unit) {
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // The target leaves pending before onLoaded runs, so it is released even if
                // onLoaded throws.
                pending.remove(this)
                onLoaded(BitmapDrawable(context.resources, bitmap))
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                pending.remove(this)
            }

            // No placeholder is shown while the image loads.
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
        }
        // Added before into(), because Picasso may call back synchronously when the image is
        // already in its memory cache.
        pending.add(target)
        Picasso.get().load(url).into(target)
    }
}
