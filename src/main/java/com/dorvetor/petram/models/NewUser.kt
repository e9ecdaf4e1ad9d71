/*
 * The account details posted by Api.completeOnboarding for a looked-up onboarding record.
 */
package com.dorvetor.petram.models

class NewUser(
    val onboardingUser: OnboardingUser,
    val username: String,
    val password: String,
    val mobile: String,
    val electronicRecordsConsent: Boolean,
    val email: String
)
