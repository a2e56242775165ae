package com.belvano.driver.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener

/**
 * Expiry rule for driver-bidding orders: a `PENDING` order is dead once more than
 * five minutes have passed since its timestamp.
 */
object OrderExpiry {

    fun isDead(status: String?, timestamp: Long, now: Long = System.currentTimeMillis()): Boolean {
        // The match is case-insensitive. A null or other status is never dead.
        if (!status.equals("PENDING", ignoreCase = true)) return false
        // An order with a missing or non-positive timestamp never expires.
        if (timestamp <= 0L) return false
        // The check is strictly greater. With timestamp 1_000_000, now 1_300_000 is still alive
        // and 1_300_001 is dead.
        return now - timestamp > BidConfig.MAX_ORDER_AGE_MS
    }

    /**
     * Atomically flips `orders/$orderId/status` to `EXPIRED` (only if it's still `PENDING`),
     * then releases every bidding driver and notifies them and the customer. A second caller's
     * transaction aborts, so it does nothing.
     */
    fun expire(orderId: String, customerId: String?) {
        if (orderId.isEmpty()) return
        val root = FirebaseDatabase.getInstance().reference
        root.child("orders").child(orderId).child("status").runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                // A missing status reads as "" and aborts, so a deleted order is never recreated
                // as EXPIRED.
                val status = currentData.getValue(String::class.java) ?: ""
                if (!status.equals("PENDING", ignoreCase = true)) return Transaction.abort()
                currentData.value = "EXPIRED"
                return Transaction.success(currentData)
            }
            override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
                // An error or an abort means the status was not flipped by this caller, so no
                // cleanup runs.
                if (error != null || !committed) return
                // Only the caller that committed the flip cleans up bids and sends notifications.
                releaseBiddersAndNotify(orderId, customerId)
            }
        })
    }

    private fun releaseBiddersAndNotify(orderId: String, customerId: String?) {
        val root = FirebaseDatabase.getInstance().reference
        root.child("orders").child(orderId).child("bids").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                // Bids without a usable driverId are skipped and get no release or notice.
                val driverIds = snap.children.mapNotNull { it.child("driverId").getValue(String::class.java) }.filter { it.isNotBlank() }
                // Set expiredAt and clear the bids plus each bidder's active-bid entry in one multi-path write.
                val updates = hashMapOf<String, Any?>(
                    "orders/$orderId/expiredAt" to System.currentTimeMillis(),
                    "orders/$orderId/bids" to null
                )
                // Writing null deletes the path. All listed paths are applied together in one
                // update.
                driverIds.forEach { updates["driverActiveBid/$it"] = null }
                root.updateChildren(updates)
                // Notices are separate pushes after the cleanup write. push() gives each one its
                // own key, so repeated notices don't overwrite each other.
                driverIds.forEach { driverId ->
                    root.child("notifications").child(driverId).push().setValue(mapOf(
                        "type" to "ORDER_CANCELLED",
                        "title" to "Order expired",
                        "body" to "An order you bid on expired before the customer chose a driver. You're free to bid again.",
                        "orderId" to orderId,
                        "timestamp" to System.currentTimeMillis()
                    ))
                }
                // The customer is notified only when an id was given.
                if (!customerId.isNullOrBlank()) {
                    root.child("notifications").child(customerId).push().setValue(mapOf(
                        "type" to "ORDER_EXPIRED",
                        "title" to "Order expired",
                        "body" to "No driver picked up your order within 5 minutes, so it has expired. Tap to place it again.",
                        "orderId" to orderId,
                        "timestamp" to System.currentTimeMillis()
                    ))
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Best-effort cleanup; the status flip has already happened.
            }
        })
    }
}
