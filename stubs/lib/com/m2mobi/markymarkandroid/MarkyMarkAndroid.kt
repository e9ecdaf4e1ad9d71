// Replaces MarkyMark (com.m2mobi.markymarkandroid), which no registry here serves.
package com.m2mobi.markymarkandroid

import android.app.Activity

object MarkyMarkAndroid {
    fun getMarkyMark(context: Activity, flavor: Flavor, imageLoader: ImageLoader) =
        MarkyMark(context.resources.displayMetrics.widthPixels, flavor, imageLoader)
}
