package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class VideoComponent(id: String, name: String, type: String, val title: String?, val url: String?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Video

    /** The URL to play, or null when none is set. */
    fun embedURL(): String? = url?.takeIf { it.isNotBlank() }
}
