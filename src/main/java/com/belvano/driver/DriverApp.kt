package com.belvano.driver

import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.belvano.driver.notifications.DriverNotificationCenter
import dagger.hilt.android.HiltAndroidApp
import org.maplibre.android.MapLibre
import org.maplibre.android.WellKnownTileServer

@HiltAndroidApp
class DriverApp : Hilt_DriverApp() {

    companion object {
        private const val TAG = "DriverApp"
    }

    private var notificationCenter: DriverNotificationCenter? = null

    override fun onCreate() {
        super.onCreate()
        try {
            // Persistence must be enabled before any other use of this database instance; a later
            // call throws, so failure is logged and start-up continues without offline caching.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        } catch (t: Throwable) {
            Log.w(TAG, "database persistence not enabled: ${t.message}")
        }
        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        try {
            MapLibre.getInstance(this, getString(R.string.mapbox_token), WellKnownTileServer.Mapbox)
        } catch (t: Throwable) {
            Log.e(TAG, "MapLibre init failed — maps unavailable but the app still runs", t)
        }

        // Notifications: guarded so a notification problem can never take the app down with it.
        try {
            val center = DriverNotificationCenter(applicationContext).also { notificationCenter = it }

            // Drive the notification loop from auth state: start it while a user is signed in,
            // stop it otherwise. FirebaseAuth replays the current state the moment a listener
            // attaches, so this also covers the "already logged in" path on a cold start.
            FirebaseAuth.getInstance().addAuthStateListener { auth ->
                try {
                    // This runs on every auth change, so start and stop can be called repeatedly
                    // and in either order.
                    if (auth.currentUser != null) center.start() else center.stop()
                } catch (t: Throwable) {
                    Log.e(TAG, "auth-state notification wiring failed", t)
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "notification center init failed", t)
        }
    }
}
