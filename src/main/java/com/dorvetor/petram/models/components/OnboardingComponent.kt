/*
 * An onboarding component with an optional title and an optional description.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class OnboardingComponent(id: String, name: String, type: String, val title: String?, val description: String?) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Onboarding
}
