/*
 * A file component: a required asset, plus an optional title, optional colours and an optional
 * glyph, which sit beside ThemeComponents' file colours.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class FileComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val backgroundColor: String?,
    val textColor: String?,
    val glyph: Glyph?,
    val asset: Asset
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.File
}
