/*
 * The account fetched by Api.currentUser; only id and username are required.
 */
package com.dorvetor.petram.models

class User(val id: String, val username: String, val email: String?, val firstName: String?, val lastName: String?)
