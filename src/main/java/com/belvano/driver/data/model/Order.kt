/*
 * Holds one order as a mutable Firebase Realtime Database record, with optional live driver
 * position, ETA and accepted-bid fields, and flattens it to a string-keyed map for writes.
 */
package com.belvano.driver.data.model

import com.google.firebase.database.Exclude

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor Firebase's class
 * mapper needs; for example Order() starts as status "PENDING" and capacity 1000, with timestamp
 * taken at construction.
 */
data class Order(
    var id: String = "",
    var customerId: String = "",
    var driverId: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var address: String = "",
    var capacity: Int = 1000,
    var waterType: String = "Drinking",
    var price: Double = 0.0,
    var minPrice: Double = 0.0,
    var status: String = "PENDING",
    var timestamp: Long = System.currentTimeMillis(),
    // Live tracking fields
    var driverLat: Double? = null,
    var driverLng: Double? = null,
    var driverEtaText: String? = null,
    var driverEtaSeconds: Long? = null,
    // Bid tracking
    var acceptedBidId: String? = null
) {
    @Exclude
    fun toMap(): Map<String, Any?> {
        // Keys match the property names exactly, and null values are kept, so passing this map to
        // updateChildren would remove children such as an unset driverId.
        return mapOf(
            "id" to id,
            "customerId" to customerId,
            "driverId" to driverId,
            "latitude" to latitude,
            "longitude" to longitude,
            "address" to address,
            "capacity" to capacity,
            "waterType" to waterType,
            "price" to price,
            "minPrice" to minPrice,
            "status" to status,
            "timestamp" to timestamp,
            "driverLat" to driverLat,
            "driverLng" to driverLng,
            "driverEtaText" to driverEtaText,
            "driverEtaSeconds" to driverEtaSeconds,
            "acceptedBidId" to acceptedBidId
        )
    }
}
