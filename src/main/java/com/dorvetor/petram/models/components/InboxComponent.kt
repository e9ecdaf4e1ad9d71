/*
 * An inbox component; title may be null, and hideWhenAllRead is a required flag.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class InboxComponent(id: String, name: String, type: String, val title: String?, val hideWhenAllRead: Boolean) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Inbox
}
