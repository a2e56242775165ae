/*
 * Holds the values for one delivered order shown as an earnings row.
 */
package com.belvano.driver.ui.history

data class EarningItem(
    val capacity: Int,
    val address: String,
    val price: Double,
    val timestamp: Long
)
