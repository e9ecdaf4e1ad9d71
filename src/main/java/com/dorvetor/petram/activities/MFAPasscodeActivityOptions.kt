package com.dorvetor.petram.activities

import java.io.Serializable

/**
 * What the passcode screen needs: the credentials that asked for a passcode and its title. It
 * travels as an Intent extra, hence Serializable.
 */
class MFAPasscodeActivityOptions(
    val mode: String,
    val username: String,
    val password: String,
    val title: String,
    val isLogin: Boolean
) : Serializable
