/*
 * The result of Api.login: an access token and the id of the signed-in user.
 */
package com.dorvetor.petram.models

class Token(val accessToken: String, val userId: String)
