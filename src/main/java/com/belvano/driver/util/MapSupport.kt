package com.belvano.driver.util

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * Defensive MapLibre bootstrap.
 *
 * This helper decides map support once, up front, from the GLES feature level.
 * Call [isMapSupported] BEFORE inflating any MapView layout; if false, the layout
 * should hide the map (or leave the container blank) and skip onCreate/getMapAsync
 * entirely.
 */
object MapSupport {

    private const val TAG = "MapSupport"
    // GLES 3.0 = 0x00030000; devices below this level are hard-gated.
    private const val GLES_30 = 0x30000

    @Volatile private var cached: Boolean? = null

    /**
     * True only when the GL driver reports GLES >= 3.0. The result is cached.
     */
    fun isMapSupported(context: Context): Boolean {
        cached?.let { return it }
        val ok = try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // Major version sits in the upper 16 bits: 0x20000 (2.0) fails, 0x30002 (3.2) passes.
            // A missing service gives 0, treated as unsupported.
            val ver = am?.deviceConfigurationInfo?.reqGlEsVersion ?: 0
            val hasGl = ver >= GLES_30
            if (!hasGl) {
                Log.w(TAG, "GLES 0x${ver.toString(16)} < 3.0 — maps disabled on this device")
            }
            hasGl
        } catch (t: Throwable) {
            // Defensive: if we can't even probe GL, assume unsupported rather than crash.
            Log.e(TAG, "GLES probe failed — disabling maps defensively", t)
            false
        }
        // A failed probe is cached as well, so later calls never retry.
        cached = ok
        return ok
    }

    /**
     * Calls the MapView's onCreate and getMapAsync only when supported.
     * Returns true if the map was initialised; false if the caller should leave
     * the map container hidden/blank. Any MapLibre throw is caught here so it
     * cannot unwind into the Activity.
     */
    fun safeInit(
        mapView: MapView?,
        savedInstanceState: Bundle?,
        onUnsupported: () -> Unit = {},
        onReady: (MapLibreMap) -> Unit
    ): Boolean {
        if (mapView == null) return false
        val context = mapView.context
        // When unsupported, the map is hidden and onUnsupported runs; MapView.onCreate is never
        // called.
        if (!isMapSupported(context)) { try { mapView.setVisibility(View.GONE) } catch (_: Throwable) {}; onUnsupported(); return false }
        return try {
            mapView.onCreate(savedInstanceState)
            // Errors thrown in onReady are only logged; true was already returned, so
            // onUnsupported does not run for them.
            mapView.getMapAsync { map ->
                try { onReady(map) } catch (t: Throwable) {
                    Log.e(TAG, "map onReady failed", t)
                }
            }
            true
        } catch (t: Throwable) {
            // MapLibre exceptions must not kill the host activity.
            // Hide the map and let the app keep working.
            Log.e(TAG, "map init failed — hiding map, app continues", t)
            // Hiding is guarded too, so a second throw cannot escape this catch.
            try { mapView.setVisibility(View.GONE) } catch (_: Throwable) {}
            onUnsupported()
            false
        }
    }
}
