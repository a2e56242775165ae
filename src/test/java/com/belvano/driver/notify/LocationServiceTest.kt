/*
 * Runs DriverLocationService under Robolectric against the test database and a local directions
 * server, and checks what a tracked order receives as the driver moves. fix moves the main looper
 * past the update interval and then injects a GPS location. drainRoutes waits for route lookups to
 * land before values are asserted. The single test goes from a straight-line estimate, to a routed
 * ETA once the server is up, to exactly one arrival notice, to no writes after the service is
 * destroyed. tearDown stops the server and resets backends so no state carries into the next test.
 */
package com.belvano.driver.notify

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.service.DriverLocationService
import com.belvano.driver.util.RouteService
import directions.DirectionsServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After fun tearDown() {
        DirectionsServer.stop()
        resetBackends()
    }

    /** A GPS fix; fixes come 6 s apart, as the 5 s update interval lets them through. */
    private fun fix(lat: Double, lng: Double) {
        // The clock is advanced before the location is built, so the fix is stamped with the
        // advanced time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; time = System.currentTimeMillis()
                // Both timestamps come from the same Robolectric clock that idleFor has just
                // moved.
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        idle()
    }

    /** Waits until every route lookup queued so far has delivered its result on the main thread. */
    private fun drainRoutes() {
        var done = false
        // Origin and destination are both (0, 0); the result is ignored and the callback only
        // signals that the queue has reached this request.
        RouteService.fetch(app, LatLng(0.0, 0.0), LatLng(0.0, 0.0)) { done = true }
        val end = System.currentTimeMillis() + 10_000
        // Real sleeps are needed because the fetch finishes off the main thread; each idle() runs
        // callbacks posted since. After 10 s the loop gives up and assertTrue fails instead of
        // hanging.
        while (!done && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(done)
    }

    @Test
    fun onTheWayOrderGetsLivePositionRoutedEtaAndOneArrivalNotice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        dbSet(
            "orders/o1",
            mapOf("status" to "ON_THE_WAY", "customerId" to "c1", "latitude" to 33.70, "longitude" to 73.05),
        )
        DirectionsServer.stop() // routes unreachable at first
        // Started as DriverHomeFragment.startLocationSharing does.
        val intent = Intent(app, DriverLocationService::class.java).putExtra("orderId", "o1")
        // Home starts it again on every orders snapshot.
        val service = Robolectric.buildService(DriverLocationService::class.java, intent).create()
        // Three start commands with different start ids mimic repeated starts. The later check
        // that exactly one arrival notice exists shows that repeated starts do not add tracking.
        service.startCommand(0, 1).startCommand(0, 2).startCommand(0, 3)
        idle()

        // 0.0265° of latitude is about 2.95 km. With no route reachable, the texts come from the
        // straight-line fallback.
        fix(33.7265, 73.05) // 2.95 km north: straight-line estimate at city speed
        drainRoutes()
        assertEquals(33.7265, dbValue("orders/o1/driverLat"))
        assertEquals(73.05, dbValue("orders/o1/driverLng"))
        assertEquals("2.9 km", dbValue("orders/o1/driverDistanceText"))
        assertEquals("8 min", dbValue("orders/o1/driverEtaText"))

        DirectionsServer.start(8089)
        // 0.0015° of latitude is about 167 m, past the 150 m refresh rule in RouteRulesTest, so a
        // route is fetched now that the server is up. 333 s is 5.55 min, which rounds up to "6
        // min".
        fix(33.725, 73.05) // moved 167 m: a routed ETA (30 km/h) replaces the 7 min estimate
        drainRoutes()
        assertEquals("6 min", dbValue("orders/o1/driverEtaText"))
        assertEquals(333L, dbValue("orders/o1/driverEtaSeconds"))
        // Still far from the drop-off, so the customer has no notice yet.
        assertEquals(null, dbValue("notifications/c1"))

        fix(33.7005, 73.05) // 56 m away: arrived
        // A second fix inside the arrival radius; the size check below shows it sends no second
        // notice.
        fix(33.7002, 73.05)
        drainRoutes()
        val notices = dbValue("notifications/c1") as Map<*, *>
        assertEquals(1, notices.size)
        val notice = notices.values.single() as Map<*, *>
        assertEquals("DRIVER_ARRIVED", notice["type"])
        assertEquals("o1", notice["orderId"])

        // Once stopped, a fix writes nothing to the order.
        service.destroy()
        // The new coordinates would change driverLat if the service were still listening.
        fix(33.71, 73.06)
        assertEquals(33.7002, dbValue("orders/o1/driverLat"))
    }
}
