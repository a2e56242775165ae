package com.belvano.driver.ui.order

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor for this class.
 */
data class OrderItem(
    val id: String = "",
    val customerId: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val capacity: Int = 0,
    val waterType: String = "Drinking",
    val price: Double = 0.0,
    val minPrice: Double = 0.0,        // price floor
    val address: String = "",
    // Whether this driver already submitted a bid on this order
    val hasMyBid: Boolean = false,
    val myBidAmount: Double = 0.0
)
