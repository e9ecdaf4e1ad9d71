// Replaces MarkyMark (com.m2mobi.markymarkandroid), which no registry here serves.
package com.m2mobi.markymarkandroid

import android.graphics.drawable.Drawable

/** Fetches the images that markdown refers to. */
interface ImageLoader {
    /** Calls onLoaded on the main thread once the image at url is ready; not at all when it fails. */
    fun load(url: String, onLoaded: (Drawable) -> Unit)
}
