package com.dorvetor.petram.models.components

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class FooterComponent(id: String, name: String, type: String, val asset: Asset?, val link: LinkComponent?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Footer

    /** Shown only with an image to show: its own asset or the configured footer asset. */
    fun visible(): Boolean = asset != null || Petram.config?.assets?.footerAsset != null
}
