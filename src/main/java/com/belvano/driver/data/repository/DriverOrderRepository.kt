package com.belvano.driver.data.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import javax.inject.Inject

class DriverOrderRepository @Inject constructor(
    private val db: FirebaseDatabase
) {
    private val ordersRef: DatabaseReference = db.getReference("orders")

    fun acceptOrder(orderId: String, driverId: String, onComplete: (Boolean) -> Unit) {
        // A transaction, so two drivers accepting at once cannot both win; the handler may rerun
        // on conflicting writes.
        ordersRef.child(orderId).runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                // The first run may see an empty local cache; committing it unchanged lets the
                // server rerun the handler with its data.
                if (currentData.value == null) return Transaction.success(currentData)
                // A missing status becomes an empty string and therefore aborts like any
                // non-pending status.
                val status = currentData.child("status").getValue(String::class.java) ?: ""
                if (!status.equals("PENDING", ignoreCase = true)) return Transaction.abort()
                currentData.child("driverId").value = driverId
                currentData.child("status").value = "ACCEPTED"
                return Transaction.success(currentData)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
                // Reports true only for a committed write without error that assigned this driver;
                // an abort arrives as committed false, and a missing order commits as empty data.
                onComplete(error == null && committed &&
                    snapshot?.child("driverId")?.getValue(String::class.java) == driverId)
            }
        })
    }

    fun updateDriverLocation(orderId: String, lat: Double, lng: Double) {
        // Every location update also forces the status to ON_THE_WAY.
        ordersRef.child(orderId).updateChildren(
            mapOf(
                "driverLat" to lat,
                "driverLng" to lng,
                "status" to "ON_THE_WAY"
            )
        )
    }

    fun completeOrder(orderId: String) {
        ordersRef.child(orderId).child("status").setValue("DELIVERED")
    }
}
