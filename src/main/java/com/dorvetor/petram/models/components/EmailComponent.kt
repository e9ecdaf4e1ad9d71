/*
 * An email component giving a message's recipient, subject and body. Its colours and glyph are
 * optional, and showDetail is a required flag.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph

class EmailComponent(
    id: String,
    name: String,
    type: String,
    val title: String?,
    val recipient: String?,
    val subject: String?,
    val body: String?,
    val backgroundColor: String?,
    val textColor: String?,
    val showDetail: Boolean,
    val glyph: Glyph?
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Email
}
