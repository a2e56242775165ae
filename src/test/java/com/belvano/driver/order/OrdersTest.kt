/*
 * Holds the shared order-test fixtures and the Orders tab tests. openOrdersTab signs in
 * anonymously with location granted and opens the tab. feedFix injects a GPS location. order
 * builds a pending order offset from LAT/LNG with a given age. rows waits for the list diff and
 * lays the RecyclerView out so every card has a view holder. The tests check which orders are
 * listed, expired, hidden as too far, how cards read, and the active-delivery banner replacing the
 * list.
 */
package com.belvano.driver.order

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
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The base point for order offsets and the default fix; BiddingTest uses it too.
 */
const val LAT = 24.8607
const val LNG = 67.0011

/** Signs in, grants location, opens DriverMainActivity and taps the Orders tab. */
fun openOrdersTab(): DriverMainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // The sign-in task is not awaited; idle() lets it complete before the activity reads the
    // current user.
    FirebaseAuth.getInstance().signInAnonymously(); idle()
    val activity = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
    activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_orders
    idle()
    return activity
}

fun feedFix(lat: Double = LAT, lng: Double = LNG) {
    val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
    })
    idle()
}

/**
 * A null dLat leaves out coordinates and a null ageMs leaves out the timestamp. extra is applied
 * last, so it overrides the defaults.
 */
fun order(dLat: Double?, ageMs: Long?, extra: Map<String, Any> = emptyMap()) = buildMap<String, Any> {
    put("status", "PENDING"); put("capacity", 1000); put("price", 2500); put("customerId", "c1")
    if (dLat != null) { put("latitude", LAT + dLat); put("longitude", LNG) }
    if (ageMs != null) put("timestamp", System.currentTimeMillis() - ageMs)
    putAll(extra)
}

/** The order cards as laid out on screen, once ListAdapter's background diff has landed. */
fun rows(activity: DriverMainActivity): List<View> {
    // ListAdapter diffs on a background thread, so real sleeps alternate with idle() until the
    // result is posted back.
    repeat(20) { Thread.sleep(20); idle() }
    val rv = activity.findViewById<RecyclerView>(R.id.rv_orders)
    // An exact 2000×2000 layout binds every card. The !! throws if a position has no view holder.
    val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
    rv.measure(spec, spec); rv.layout(0, 0, 2000, 2000)
    return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    @After fun tearDown() = resetBackends()

    @Test
    fun ordersTabListsNearbyFreshOrdersExpiresStaleOnesAndShowsActiveDelivery() {
        // 0.009° is about 1.0 km, 0.09° about 10 km, and the 360 s age is past five minutes.
        dbSet("orders/near", order(0.009, 60_000, mapOf("address" to "House 5")))
        dbSet("orders/far", order(0.09, 60_000))
        dbSet("orders/old", order(0.009, 360_000))
        val activity = openOrdersTab()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Before any fix, the far order is not filtered, so two cards show. The old order is
        // expired and dropped.
        assertEquals(2, rows(activity).size)
        assertEquals("EXPIRED", dbValue("orders/old/status"))

        feedFix()
        val row = rows(activity).single()
        assertEquals("House 5", row.text(R.id.tvAddress))
        assertEquals("Small Tanker   approx. 1,000 L", row.text(R.id.tvTitle))
        assertEquals("Min: Rs. 2,500", row.text(R.id.tvPrice))
        assertEquals("📍 1.0 km away • ~2 min", row.text(R.id.tvDistance))
        assertEquals("📍 1 hidden (1 too far). Showing within 5 km.",
            activity.findViewById<TextView>(R.id.tvComingSubtitle).text.toString())
        // A fix is also published under driverLocations for this driver.
        assertEquals(LAT, dbValue("driverLocations/$uid/lat"))

        // An ACCEPTED order with this driver's id switches the tab to the banner and empties the
        // list.
        dbSet("orders/mine", mapOf("status" to "ACCEPTED", "driverId" to uid))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activeDeliveryBanner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_orders).visibility)
        assertEquals(0, rows(activity).size)
    }

    @Test
    fun ageAndDistanceRulesAndReasonLine() {
        val activity = openOrdersTab()
        val subtitle = activity.findViewById<TextView>(R.id.tvComingSubtitle)
        assertEquals("No orders yet — you'll see them here when customers place them", subtitle.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyState).visibility)

        feedFix()
        // "almost" is 290 s old, under the 300 s limit. "timeless" is 0.001° away, about 111 m.
        dbSet("orders", mapOf(
            "almost" to order(null, 290_000),                            // no coordinates: kept
            "zerolat" to order(0.09, 60_000, mapOf("latitude" to 0.0)), // 0 counts as unknown
            "timeless" to order(0.001, null)))                           // no timestamp: never ages
        val shown = rows(activity)
        assertEquals(3, shown.size)
        assertEquals("PENDING", dbValue("orders/almost/status"))
        // A card with no usable location shows the zero-coordinate text and hides its distance
        // line.
        assertEquals("Location: 0.0000, 0.0000", shown[0].text(R.id.tvAddress))
        assertEquals(View.GONE, shown[0].findViewById<View>(R.id.tvDistance).visibility)
        assertEquals("📍 111 m away • ~1 min", shown[1].text(R.id.tvDistance))
        assertEquals("📍 Showing orders within 5 km · placed in last 5 min", subtitle.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyState).visibility)
    }
}
