package com.dorvetor.petram.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide's annotation processor generate GlideApp in this package. */
@GlideModule
class PetramGlideModule : AppGlideModule() {
    // This is the app's only Glide module, so the manifest need not be searched for others.
    override fun isManifestParsingEnabled() = false
}
