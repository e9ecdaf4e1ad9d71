/*
 * Colours and glyphs that style the app. Every colour is kept as a string and parsed only when it
 * is used. The two *List methods wrap one colour for tinting.
 */
package com.dorvetor.petram.models

import android.content.res.ColorStateList
import android.graphics.Color

class Theme(
    val primaryColor: String,
    val secondaryColor: String,
    val appBackgroundColor: String,
    val navigationBarTextColor: String,
    val onboardingLoginTextColor: String,
    val onboardingLoginBackgroundColor: String,
    val defaultGlyphColor: String?,
    val standardStatusBarStyle: String?,
    val homeGlyph: Glyph?,
    val inboxGlyph: Glyph?,
    val assignmentsGlyph: Glyph?,
    val components: ThemeComponents?
) {
    /** defaultGlyphColor when set, otherwise secondaryColor. */
    fun glyphColor(): String = defaultGlyphColor ?: secondaryColor

    /**
     * Color.parseColor throws IllegalArgumentException on an unknown format, so the colour must be
     * "#RRGGBB", "#AARRGGBB" or a named colour.
     */
    fun primaryColorList(): ColorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor))

    /**
     * The same parsing rule applies to secondaryColor.
     */
    fun secondaryColorList(): ColorStateList = ColorStateList.valueOf(Color.parseColor(secondaryColor))
}
