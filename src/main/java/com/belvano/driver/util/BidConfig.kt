package com.belvano.driver.util

object BidConfig {
    // Bid lifetime and its upper bound, in milliseconds.
    const val BID_TTL_MS = 3 * 60 * 1000L          // 3 min
    const val BID_TTL_CEILING_MS = 10 * 60 * 1000L // 10 min

    // Maximum order distance, in km.
    const val MAX_ORDER_DISTANCE_KM = 5.0

    // Maximum order age, in ms.
    const val MAX_ORDER_AGE_MS = 5 * 60 * 1000L    // 5 min

    // Formats a remaining time as m:ss; negative values show as 0:00.
    fun formatMmSs(remainingMs: Long): String {
        // Clamp before dividing; integer division drops leftover ms, e.g. 125_999 → 125 s →
        // "2:05".
        val s = (remainingMs.coerceAtLeast(0)) / 1000
        return "%d:%02d".format(s / 60, s % 60)
    }
}
