package com.dorvetor.petram.models

class Glyph(val glyphUrl: String?, val color: String?, val asset: Asset?) {

    /** The glyph URL when set, otherwise the asset's URL. */
    fun getURL(): String? = glyphUrl ?: asset?.assetURL()?.toString()
}
