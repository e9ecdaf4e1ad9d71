/*
 * Config's settings for onboarding lookup and the new-hire prompt.
 */
package com.dorvetor.petram.models

class OnboardingConfig(
    val employeeIdField: String?,
    val enableNewHireUx: Boolean,
    val attemptsBeforeNewHirePrompt: Int,
    val newHirePromptText: String?
)
