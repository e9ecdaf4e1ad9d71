// Stands in for a crash-reporting service (FirebaseCrashlytics-like, which is not served here): it
// only keeps the custom keys it is given, for the crash reports such a service would attach them to.
package com.dorvetor.petram.diagnostics

class Diagnostics {
    val customKeys = HashMap<String, Any>()

    fun setCustomKey(key: String, value: Boolean) {
        customKeys[key] = value
    }
}
