/*
 * A contact component; its display name, phone number, email and company may each be null.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class ContactComponent(
    id: String,
    name: String,
    type: String,
    val displayName: String?,
    val phoneNumber: String?,
    val emailAddress: String?,
    val company: String?
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Contact
}
