/*
 * A phone component. Unlike ContactComponent's, its phone number is required; title and glyph are
 * optional.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class PhoneComponent(id: String, name: String, type: String, val title: String?, val phoneNumber: String, val glyph: Glyph?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Phone
}
