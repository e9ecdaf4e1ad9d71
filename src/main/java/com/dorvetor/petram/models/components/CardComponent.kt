package com.dorvetor.petram.models.components

import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class CardComponent(id: String, name: String, type: String, val cardId: String, val templateId: String) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Card

    fun cardAvailable(): Boolean = Petram.application?.cardFor(cardId, templateId) != null

    companion object {
        /** Stands in for the markdown text "TestCard1"; the application must hold that card. */
        fun testCard(): CardComponent = CardComponent("TestCard1", "TestCard1", "Card", "TestCard1", "TestTemplate")
    }
}
