/*
 * An image component: an optional asset and an optional link, the same pair FooterComponent holds.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class ImageComponent(id: String, name: String, type: String, val asset: Asset?, val link: LinkComponent?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Image
}
