package com.dorvetor.petram.models

/** The lookup answers (last name, date of birth, employee id) that identify an onboarding record. */
class ProvisionalUser(val lastName: String, val dob: String, val secret: String)
