/*
 * A section that groups nested components under a title. Its component list may hold nulls, as
 * Page's does.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class SectionComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val initialState: SectionState,
    val collapsible: Boolean,
    val hideTitle: Boolean,
    val components: Array<Component?>
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Section
}

/**
 * Whether a section starts open or closed.
 */
enum class SectionState { Expanded, Collapsed }
