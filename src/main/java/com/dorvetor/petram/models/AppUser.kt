/*
 * Holds one account's credentials, email, names and optional provisional user.
 */
package com.dorvetor.petram.models

class AppUser(
    val username: String,
    val password: String,
    val email: String,
    val firstName: String,
    val lastName: String,
    val provisionalUser: ProvisionalUser?
)
