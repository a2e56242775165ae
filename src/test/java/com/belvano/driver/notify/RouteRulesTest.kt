/*
 * Pins the pure rules of RouteService: how a Route formats its distance and ETA texts, and when
 * shouldRefresh asks for a new route. Nothing touches a backend, so there is no teardown.
 */
package com.belvano.driver.notify

import com.belvano.driver.util.RouteService
import com.belvano.driver.util.RouteService.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteRulesTest {
    /**
     * The geometry is empty; only metres and seconds feed the texts.
     */
    private fun route(m: Double, s: Double) = Route(emptyList(), m, s)

    @Test
    fun routeTextsShowKmAboveAThousandMetresAndWholeMinutesRoundedUp() {
        assertEquals("1.0 km", route(1000.0, 0.0).distanceText)
        // 999.9 m stays in metres and shows "999 m", not a rounded 1000.
        assertEquals("999 m", route(999.9, 0.0).distanceText)
        // Zero seconds still reads "1 min".
        assertEquals("1 min", route(0.0, 0.0).etaText)
        assertEquals("2 min", route(0.0, 61.0).etaText)
        assertEquals("59 min", route(0.0, 3540.0).etaText)
        // 3700 s is 61.67 min, rounded up to 62, shown as "1 h 2 min".
        assertEquals("1 h 2 min", route(0.0, 3700.0).etaText)
    }

    @Test
    fun routeIsRefetchedFirstThenAfterAMinuteOrOnMovingMoreThan150m() {
        val origin = LatLng(33.70, 73.05)
        val now = System.currentTimeMillis()
        assertTrue(RouteService.shouldRefresh(null, now, origin))
        // 0.0012° (about 133 m) after 50 s: neither the distance rule nor the one-minute rule
        // fires.
        assertFalse(RouteService.shouldRefresh(origin, now - 50_000, LatLng(33.7012, 73.05))) // ~133 m
        assertTrue(RouteService.shouldRefresh(origin, now - 50_000, LatLng(33.7015, 73.05))) // ~167 m
        // The same point after 61 s refreshes on age alone.
        assertTrue(RouteService.shouldRefresh(origin, now - 61_000, origin))
    }
}
