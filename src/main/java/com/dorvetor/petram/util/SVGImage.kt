package com.dorvetor.petram.util

import android.graphics.Color

/** Theme-coloured illustrations, as SVG documents for SVG.getFromString. */
object SVGImage {
    /** A magnifying glass, for looking up the onboarding record. */
    fun lookupSVG(color: String) = svg(color,
        "M38 8a30 30 0 1 1 0 60a30 30 0 1 1 0-60zM38 18a20 20 0 1 0 0 40a20 20 0 1 0 0-40z" +
            "M59.9 51.5L90.3 81.9L81.9 90.3L51.5 59.9z")

    /** A person, for signing up. */
    fun signupSVG(color: String) = svg(color,
        "M48 10a16 16 0 1 1 0 32a16 16 0 1 1 0-32zM16 86c0-18 14-32 32-32s32 14 32 32z")

    /** One solid path in color (an Android colour string, so #AARRGGBB alpha becomes the opacity). */
    private fun svg(color: String, path: String): String {
        val argb = Color.parseColor(color)
        val rgb = Integer.toHexString(argb and 0xFFFFFF).padStart(6, '0')
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"96\" height=\"96\" viewBox=\"0 0 96 96\">" +
            "<path fill=\"#$rgb\" fill-opacity=\"${Color.alpha(argb) / 255f}\" d=\"$path\"/></svg>"
    }
}
