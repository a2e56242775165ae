/*
 * Bid records one driver's offered amount for one order, stamped with creation time by default;
 * every field has a default, and toMap returns those same six values keyed by property name.
 */
package com.belvano.driver.data.model

import com.google.firebase.database.Exclude

data class Bid(
    var id: String = "",
    var orderId: String = "",
    var driverId: String = "",
    var driverName: String = "",
    var amount: Double = 0.0,
    var timestamp: Long = System.currentTimeMillis()
) {
    @Exclude
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "orderId" to orderId,
        "driverId" to driverId,
        "driverName" to driverName,
        "amount" to amount,
        "timestamp" to timestamp
    )
}
