package com.dorvetor.petram.util

import android.content.Context

import androidx.core.graphics.ColorUtils

/** Pixels for dp density-independent pixels on this device's screen. */
fun convertDpToPixel(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

/** True when white text or icons contrast better with the colour than black ones (WCAG contrast). */
fun isColorDark(color: Int): Boolean {
    val luminance = ColorUtils.calculateLuminance(color)
    return 1.05 / (luminance + 0.05) > (luminance + 0.05) / 0.05
}
