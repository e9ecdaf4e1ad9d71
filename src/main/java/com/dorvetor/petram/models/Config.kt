/*
 * The app's remote configuration, fetched by Api.config and grouping theme, assets, onboarding,
 * password and URL settings.
 */
package com.dorvetor.petram.models

class Config(
    val theme: Theme,
    val assets: Assets,
    val onboarding: OnboardingConfig,
    val password: PasswordConfig,
    val urls: UrlsConfig
) {
    /**
     * The values PasswordConfig.validate returns, one for each rule a password breaks.
     */
    enum class PasswordError {
        MinimumLengthError, RequireUppercaseError, RequireLowercaseError, RequireSymbolError, RequireNumberError
    }
}
