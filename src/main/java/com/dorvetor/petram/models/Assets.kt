/*
 * Holds the required company logo URL, optional logo URL strings and an optional footer Asset.
 */
package com.dorvetor.petram.models

class Assets(
    val companyLogoUrl: String,
    val logoNavigationUrl: String?,
    val logoOnboardingNavigationUrl: String?,
    val logoOnboardingUrl: String?,
    val footerAsset: Asset?
)
