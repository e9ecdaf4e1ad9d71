package com.dorvetor.petram.models

/** Per-kind colours and glyphs; a component's own values take precedence over these. */
class ThemeComponents(
    val emailBackgroundColor: String?,
    val emailTextColor: String?,
    val emailGlyph: Glyph?,
    val fileBackgroundColor: String?,
    val fileTextColor: String?,
    val linkBackgroundColor: String?,
    val linkTextColor: String?,
    val linkGlyph: Glyph?
)
