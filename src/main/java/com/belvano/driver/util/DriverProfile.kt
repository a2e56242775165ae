package com.belvano.driver.util

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

/**
 * Light driver profile stats kept under `driverProfiles/{uid}/`:
 *   name: display name
 *   rating: { sum, count } → average = sum/count
 *   trips: number
 */
object DriverProfile {
    private val db: DatabaseReference get() = FirebaseDatabase.getInstance().reference

    /** Counts a completed delivery and records the driver's display name. */
    fun recordDelivery() {
        // With no signed-in user nothing is written.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val user = FirebaseAuth.getInstance().currentUser
        // Fallback order: display name, then the email's local part ("ann@x" → "ann"), then
        // "Driver".
        val name = user?.displayName ?: user?.email?.substringBefore("@") ?: "Driver"
        db.child("driverProfiles").child(uid).child("trips")
            .runTransaction(object : Transaction.Handler {
                // Runs as a transaction so concurrent increments are not lost; a missing or
                // non-numeric value reads as 0, so the first delivery writes 1.
                override fun doTransaction(d: MutableData): Transaction.Result {
                    d.value = (d.asLong()) + 1; return Transaction.success(d)
                }
                override fun onComplete(e: DatabaseError?, c: Boolean, s: DataSnapshot?) {}
            })
        // Keep the display name fresh.
        db.child("driverProfiles").child(uid).child("name").setValue(name)
    }

    /** Fetches rating + trip count, computing the average defensively. */
    fun fetch(uid: String, onResult: (rating: Double, trips: Int) -> Unit) {
        // One-shot read; the callback fires on failure too, with 5.0 and 0 trips.
        db.child("driverProfiles").child(uid).get()
            .addOnSuccessListener { s ->
                val sum = s.child("rating").child("sum").asDouble()
                val count = s.child("rating").child("count").asLong()
                val trips = s.child("trips").asInt()
                val avg = if (count > 0) sum / count else 5.0  // new drivers show as 5.0
                // Rounds to one decimal: sum 14, count 3 → 4.666… → round(46.66) = 47 → 4.7.
                onResult(Math.round(avg * 10) / 10.0, trips)
            }
            .addOnFailureListener { onResult(5.0, 0) }
    }
}
