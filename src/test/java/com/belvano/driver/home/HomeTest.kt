/*
 * Tests the home tab from orders written to the database before launch. signInAt signs in a Google
 * user whose credential has an empty display name and simulates a GPS fix at the given point. The
 * first test checks the greeting, the name derived from the email, the new-order count, the
 * earnings totals and the recent-deliveries list. It also checks that the online switch writes and
 * clears the driver's availability and location nodes, and that the shortcuts switch tabs and
 * leave the old views unbound. The second test checks which pending orders count as new: by age,
 * by status, and by distance once a fix exists.
 */
package com.belvano.driver.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After fun tearDown() = resetBackends()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Taken once per test instance, so all seeded timestamps share one base and only their offsets
     * matter.
     */
    private val now = System.currentTimeMillis()

    /** Signs in as a Google user with no display name, with location granted and a GPS fix at (lat, lng). */
    private fun signInAt(lat: Double, lng: Double): String {
        // Nothing follows the bar, so the user has no display name and the name shown must come
        // from the email's local part.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("driver42@mail.pk|", null)); idle()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    private fun launch() = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get().also { idle() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsDriverOrdersEarningsAndGoesOnline() {
        val uid = signInAt(33.63, 73.07)
        dbSet("orders/p1", mapOf("status" to "PENDING", "timestamp" to now, "latitude" to 33.64, "longitude" to 73.07))
        dbSet("orders/d1", mapOf("status" to "DELIVERED", "driverId" to uid, "capacity" to 1000, "address" to "A",
            "price" to 1500, "timestamp" to now - 3_600_000, "deliveredAt" to now))
        dbSet("orders/d2", mapOf("status" to "DELIVERED", "driverId" to uid, "capacity" to 5000, "address" to "B",
            "price" to 1000.4, "timestamp" to now - 3 * 86_400_000L))
        dbSet("orders/d3", mapOf("status" to "DELIVERED", "driverId" to uid, "price" to 500, "deliveredAt" to now - 86_400_000L))
        dbSet("orders/d4", mapOf("status" to "DELIVERED", "driverId" to uid, "price" to 200, "deliveredAt" to now - 5 * 86_400_000L))
        dbSet("orders/x1", mapOf("status" to "DELIVERED", "driverId" to "other", "price" to 900, "deliveredAt" to now))
        val activity = launch()
        val root = activity.findViewById<View>(R.id.driver_container)

        assertTrue(root.text(R.id.tvGreeting) in setOf("Good morning", "Good afternoon", "Good evening", "Good night"))
        assertEquals("Driver42", root.text(R.id.tvDriverName))
        assertEquals("1 new order", root.text(R.id.tvAvailableCount))
        // Only d1 was delivered today; x1 is also today but belongs to another driver and is
        // excluded.
        assertEquals("Rs. 1,500", root.text(R.id.tvTodayEarnings))
        // 1500 + 1000.4 + 500 + 200 = 3200.4 is shown without the fraction, and x1's 900 is left
        // out.
        assertEquals("Rs. 3,200", root.text(R.id.tvTotalEarned))
        assertEquals("4", root.text(R.id.tvTotalDeliveries))
        val recent = root.findViewById<RecyclerView>(R.id.rvRecentDeliveries)
        assertEquals(3, recent.adapter!!.itemCount)
        // The newest three come first: d1 (now), d3 (one day ago), then d2 (three days ago); d4 at
        // five days is not listed. The amounts here carry no thousands separator, and 1000.4 shows
        // as 1000.
        assertEquals(listOf("Rs. 1500", "Rs. 500", "Rs. 1000"), (0..2).map { recent.getChildAt(it).text(R.id.tvEarningAmount) })
        assertEquals(View.GONE, root.findViewById<View>(R.id.tvNoDeliveries).visibility)

        val switch = root.findViewById<MaterialSwitch>(R.id.switchOnline)
        switch.performClick(); idle()
        assertEquals("Online", root.text(R.id.tvOnlineLabel))
        assertEquals(true, dbValue("driverAvailability/$uid"))
        @Suppress("UNCHECKED_CAST") val loc = dbValue("driverLocations/$uid") as Map<String, Any?>
        // The location node stores the lowercase email local part as the name, while the header
        // shows it capitalised.
        assertEquals(listOf(33.63, 73.07, true, "driver42"), listOf(loc["lat"], loc["lng"], loc["online"], loc["name"]))
        switch.performClick(); idle()
        assertEquals("Offline", root.text(R.id.tvOnlineLabel))
        assertEquals(false, dbValue("driverAvailability/$uid"))
        // Going offline removes the location node entirely rather than flagging it offline.
        assertNull(dbValue("driverLocations/$uid"))

        // Shortcuts switch the bottom navigation.
        val oldTotal = root.findViewById<TextView>(R.id.tvTotalEarned)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        root.findViewById<View>(R.id.tvSeeAllEarnings).performClick(); idle()
        assertEquals(R.id.nav_earnings, nav.selectedItemId)
        nav.selectedItemId = R.id.nav_home; idle()
        activity.findViewById<View>(R.id.btnViewOrders).performClick(); idle()
        assertEquals(R.id.nav_orders, nav.selectedItemId)
        // The Home views left behind are no longer updated.
        dbSet("orders/d5", mapOf("status" to "DELIVERED", "driverId" to uid, "price" to 100, "deliveredAt" to now))
        // Had the old view still been bound, d5's 100 would have raised the total to Rs. 3,300.
        assertEquals("Rs. 3,200", oldTotal.text.toString())
    }

    @Test
    fun availableCountDropsStaleOrdersAndFarOnesOnceLocationIsKnown() {
        signInAt(33.63, 73.07)
        // fresh is 4 minutes old and about 2.4 km away; stale is 6 minutes old; far is 0.07
        // degrees (about 7.8 km) north; noPlace has a lowercase status, timestamp 0 and no
        // coordinates; taken is already accepted.
        dbSet("orders", mapOf(
            "fresh" to mapOf("status" to "PENDING", "timestamp" to now - 4 * 60_000, "latitude" to 33.65, "longitude" to 73.08),
            "stale" to mapOf("status" to "PENDING", "timestamp" to now - 6 * 60_000, "latitude" to 33.63, "longitude" to 73.07),
            "far" to mapOf("status" to "PENDING", "timestamp" to now, "latitude" to 33.70, "longitude" to 73.07),
            "noPlace" to mapOf("status" to "pending", "timestamp" to 0),
            "taken" to mapOf("status" to "ACCEPTED", "timestamp" to now, "driverId" to "other")))
        val root = launch().findViewById<View>(R.id.driver_container)
        // No fix taken yet: distance is not judged.
        assertEquals("3 new orders", root.text(R.id.tvAvailableCount))
        root.findViewById<View>(R.id.switchOnline).performClick(); idle()
        // Going online takes a fix, after which far is dropped by distance; noPlace stays because
        // it has no coordinates to judge.
        assertEquals("2 new orders", root.text(R.id.tvAvailableCount))
        // The empty-history label shows because this driver has no delivered orders.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tvNoDeliveries).visibility)
    }
}
