package com.dorvetor.petram

import com.dorvetor.petram.models.AnalyticEvent

/**
 * Sends analytic events to the backend, fire-and-forget.
 */
class Analytics {
    fun track(event: AnalyticEvent) {
        Petram.api.track(event)
    }
}
