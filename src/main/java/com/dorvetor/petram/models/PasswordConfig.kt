package com.dorvetor.petram.models

import com.dorvetor.petram.models.Config.PasswordError

class PasswordConfig(
    val minLength: Int,
    val requireUppercase: Boolean,
    val requireLowercase: Boolean,
    val requireSymbol: Boolean,
    val requireNumber: Boolean
) {
    /**
     * Returns the first rule the password breaks, checked in the order of PasswordError, or null
     * when it passes all of them. A symbol is any character that is not a letter, digit or space.
     */
    fun validate(password: String): PasswordError? = when {
        password.length < minLength -> PasswordError.MinimumLengthError
        requireUppercase && password.none { it.isUpperCase() } -> PasswordError.RequireUppercaseError
        requireLowercase && password.none { it.isLowerCase() } -> PasswordError.RequireLowercaseError
        requireSymbol && password.none { !it.isLetterOrDigit() && !it.isWhitespace() } -> PasswordError.RequireSymbolError
        requireNumber && password.none { it.isDigit() } -> PasswordError.RequireNumberError
        else -> null
    }
}
