package com.belvano.driver.data.model

/**
 * Lightweight view of an incoming delivery request.
 */
data class DriverOrder(
    var id: String = "",
    var customerId: String = "",
    var driverId: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var address: String = "",
    var capacity: Int = 0,
    var price: Double = 0.0,
    var status: String = "PENDING",
    var timestamp: Long = System.currentTimeMillis()
)
