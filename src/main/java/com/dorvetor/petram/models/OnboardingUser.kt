package com.dorvetor.petram.models

import java.io.Serializable

/** The onboarding record found by a lookup, before any account exists for it. */
class OnboardingUser(val id: String, val firstName: String?, val lastName: String?, val emailAddress: String?) : Serializable
