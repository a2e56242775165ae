/*
 * Keeps a driver's presence in the Realtime Database and in messaging in step. Registration stores
 * the device's messaging token under driverTokens/<driverId> and subscribes the device to the
 * drivers topic. unregisterDriver undoes both, marks the driver unavailable and removes their
 * location. Every write is fire-and-forget, and no method reports success.
 */
package com.belvano.driver.data.repository

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject

class TokenRepository @Inject constructor(
    private val db: FirebaseDatabase
) {
    fun registerDriverToken(driverId: String) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result ?: return@addOnCompleteListener
                db.getReference("driverTokens").child(driverId).setValue(token)
                FirebaseMessaging.getInstance().subscribeToTopic("drivers")
            }
        }
    }

    fun setDriverAvailability(driverId: String, online: Boolean) {
        // Exceptions thrown synchronously are swallowed; failures of the asynchronous write are
        // not observed.
        try { db.getReference("driverAvailability").child(driverId).setValue(online) } catch (_: Exception) {}
    }

    fun clearDriverLocation(driverId: String) {
        try { db.getReference("driverLocations").child(driverId).removeValue() } catch (_: Exception) {}
    }

    fun unregisterDriver(driverId: String) {
        try { FirebaseMessaging.getInstance().unsubscribeFromTopic("drivers") } catch (_: Exception) {}
        try { db.getReference("driverTokens").child(driverId).removeValue() } catch (_: Exception) {}
        try { db.getReference("driverAvailability").child(driverId).setValue(false) } catch (_: Exception) {}
        try { db.getReference("driverLocations").child(driverId).removeValue() } catch (_: Exception) {}
    }
}
