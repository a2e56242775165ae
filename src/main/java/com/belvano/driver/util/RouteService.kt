/*
 * Requests a driving route between two points over HTTP, turns the first returned route's GeoJSON
 * line into map points with its distance and duration, and formats those for display. fetch runs
 * the request on one background thread and always posts the result back to the main thread, with
 * null for any failure. shouldRefresh uses the haversine distanceMeters to decide when to fetch
 * again. The caller keeps the last origin and fetch time and passes them in.
 */
package com.belvano.driver.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvano.driver.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.max
import org.json.JSONObject
import org.maplibre.android.geometry.LatLng

/**
 * Road-following navigation geometry from the Mapbox Directions API
 * (driving profile).
 */
object RouteService {

    data class Route(
        val points: List<LatLng>,
        val distanceMeters: Double,
        val durationSeconds: Double,
    ) {
        /**
         * Distances from 1000 m up are shown in km with one decimal, so 2345 gives "2.3 km".
         * Shorter distances are truncated to whole metres, so 999.9 gives "999 m".
         */
        val distanceText: String
            get() = if (distanceMeters >= 1000) {
                String.format("%.1f km", distanceMeters / 1000.0)
            } else {
                "${distanceMeters.toInt()} m"
            }

        val etaText: String
            get() {
                // Rounds up to whole minutes with a floor of 1. For example, 0 s gives "1 min",
                // and 3725 s gives 62.08, which becomes 63 and shows as "1 h 3 min".
                val totalMin = max(1, ceil(durationSeconds / 60.0).toInt())
                val b = if (totalMin >= 60) "${totalMin / 60} h ${totalMin % 60}" else "$totalMin"
                return "$b min"
            }
    }

    /**
     * With a single thread, lookups run one at a time in the order they were submitted.
     */
    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private const val TAG = "RouteService"

    /** Re-fetch when the driver has moved far enough or too long has passed. */
    private const val MOVED_METERS = 150.0
    private const val MAX_AGE_MS = 60_000L

    fun shouldRefresh(lastOrigin: LatLng?, lastFetchedAt: Long, origin: LatLng): Boolean {
        if (lastOrigin == null) return true
        // lastFetchedAt is epoch milliseconds, so a route older than a minute is refreshed even if
        // the driver has not moved.
        if (System.currentTimeMillis() - lastFetchedAt > MAX_AGE_MS) return true
        // The comparison is strict, so a move of exactly 150 m does not trigger a refresh.
        return distanceMeters(lastOrigin, origin) > MOVED_METERS
    }

    /** Runs the lookup off the main thread; null on any failure. */
    fun fetch(context: Context, origin: LatLng, destination: LatLng, onResult: (Route?) -> Unit) {
        // Both strings are read on the calling thread before the work is handed to the background
        // executor.
        val token = context.getString(R.string.mapbox_token)
        val base = context.getString(R.string.directions_base_url)
        io.execute {
            val route = try {
                requestRoute(base, origin, destination, token)
            } catch (t: Throwable) {
                Log.w(TAG, "route lookup failed: ${t.message}")
                null
            }
            // This is posted for null too, so every fetch call produces exactly one callback on
            // the main thread.
            main.post { onResult(route) }
        }
    }

    private fun requestRoute(base: String, origin: LatLng, dest: LatLng, token: String): Route? {
        // The path lists each point as longitude,latitude, with the two points separated by ";".
        // It also asks for the full route geometry as GeoJSON.
        val url = URL(
            "$base/directions/v5/mapbox/driving/" +
                "${origin.longitude},${origin.latitude};${dest.longitude},${dest.latitude}" +
                "?geometries=geojson&overview=full&access_token=$token",
        )
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 10_000
            requestMethod = "GET"
        }
        return try {
            // A response other than 200 yields null without reading the body.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "directions HTTP ${conn.responseCode}")
                null
            } else {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                // Returning from inside try still runs the finally block, so the connection is
                // closed.
                val routes = json.optJSONArray("routes") ?: return null
                if (routes.length() == 0) return null
                val first = routes.getJSONObject(0)
                val coords = first.getJSONObject("geometry").getJSONArray("coordinates")
                val points = ArrayList<LatLng>(coords.length())
                for (i in 0 until coords.length()) {
                    val c = coords.getJSONArray(i)
                    // GeoJSON coordinates are [longitude, latitude]
                    points.add(LatLng(c.getDouble(1), c.getDouble(0)))
                }
                // A missing distance or duration becomes 0, which displays as "0 m" and "1 min".
                if (points.isEmpty()) null else Route(
                    points = points,
                    distanceMeters = first.optDouble("distance", 0.0),
                    durationSeconds = first.optDouble("duration", 0.0),
                )
            }
        } finally {
            conn.disconnect()
        }
    }

    /** Haversine distance in meters. */
    fun distanceMeters(a: LatLng, b: LatLng): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val h = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) *
            Math.sin(dLng / 2) * Math.sin(dLng / 2)
        // A one-degree latitude difference gives about 111,195 m.
        return 2 * r * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h))
    }
}
