/*
 * Opens the Earnings tab of DriverMainActivity as an anonymous driver and checks the total, the
 * delivery count and the history list built from orders. Only DELIVERED orders with this driver's
 * id count, the list runs newest first by timestamp, and leaving the tab stops updates to the old
 * views.
 */
package com.belvano.driver.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvano.driver.*
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EarningsTest {

    @After fun tearDown() = resetBackends()

    /**
     * Prices are doubles so the totals and row amounts show how fractions are displayed. Capacity
     * 2000 gives a "Half Tanker" title.
     */
    private fun order(driver: String, status: String, address: String, price: Double, ts: Long) = mapOf(
        "driverId" to driver, "status" to status, "capacity" to 2000,
        "address" to address, "price" to price, "timestamp" to ts
    )

    @Test
    fun earningsTabShowsDeliveredOrdersTotalAndCount() {
        FirebaseAuth.getInstance().signInAnonymously(); idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val main = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_earnings).performClick(); idle()

        val rv = main.findViewById<RecyclerView>(R.id.rvEarningsHistory)
        assertTrue(main.findViewById<View>(R.id.emptyEarnings).isShown)
        assertFalse(rv.isShown)

        // Only o1 and o2 count: 1500.5 + 2000.5 = 3501. o3 is not delivered and o4 belongs to
        // another driver.
        dbSet("orders", mapOf(
            "o1" to order(uid, "DELIVERED", "Street 1", 1500.5, 1_000L),
            "o2" to order(uid, "DELIVERED", "Street 2", 2000.5, 2_000L),
            "o3" to order(uid, "ACCEPTED", "Street 3", 900.0, 3_000L),
            "o4" to order("someone-else", "DELIVERED", "Street 4", 800.0, 4_000L)
        ))
        // A manual measure and layout make the RecyclerView create child views for getChildAt.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)

        assertEquals("Rs. 3501", main.findViewById<TextView>(R.id.tvTotalEarnings).text.toString())
        assertEquals("2 deliveries", main.findViewById<TextView>(R.id.tvTotalDeliveries).text.toString())
        assertFalse(main.findViewById<View>(R.id.emptyEarnings).isShown)
        assertEquals(2, rv.adapter!!.itemCount)
        // Child 0 is o2, whose timestamp 2000 is newer than o1's 1000. Its 2000.5 price shows as
        // "Rs. 2000".
        val newest = rv.getChildAt(0)
        assertEquals("Street 2", newest.findViewById<TextView>(R.id.tvEarningAddress).text.toString())
        assertEquals("Rs. 2000", newest.findViewById<TextView>(R.id.tvEarningAmount).text.toString())
        assertTrue(newest.findViewById<TextView>(R.id.tvEarningTitle).text.startsWith("Half Tanker"))

        // Leaving the tab detaches the list's listener: the old view is no longer updated.
        val oldTotal = main.findViewById<TextView>(R.id.tvTotalEarnings)
        main.findViewById<View>(R.id.nav_home).performClick(); idle()
        // A new 100 delivery after leaving the tab would raise the total if the listener were
        // still attached.
        dbSet("orders/o5", order(uid, "DELIVERED", "Street 5", 100.0, 5_000L))
        assertEquals("Rs. 3501", oldTotal.text.toString())
    }
}
