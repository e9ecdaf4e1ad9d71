/*
 * A component that carries raw HTML, which may be null.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class HTMLComponent(id: String, name: String, type: String, val html: String?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.HTML
}
