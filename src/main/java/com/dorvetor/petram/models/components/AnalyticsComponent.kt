package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class AnalyticsComponent(id: String, name: String, type: String, val title: String?, val values: HashMap<String, String>?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Analytics

    companion object {
        /** Stands in for the markdown text "AnalyticsComponent", which asks for this built-in item. */
        fun testComponent(): AnalyticsComponent =
            AnalyticsComponent("AnalyticsComponent", "AnalyticsComponent", "Analytics", null, null)
    }
}
