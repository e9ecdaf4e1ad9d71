package com.dorvetor.petram.models

import java.net.URL

class Asset(val url: String, val details: AssetDetails?) {

    /** Null when the url is missing or malformed. */
    fun assetURL(): URL? = runCatching { URL(url) }.getOrNull()
}
