/*
 * Drives the bid flow on the Orders tab of DriverMainActivity. Tapping a card's bid button opens
 * an AlertDialog, and submitBid types an amount and confirms it. The tests then check the bid
 * record, the driverActiveBid lock, the customer's notice and the pending-bid banner that replaces
 * the list. The file-level helpers read the latest dialog and its message and find the dialog's
 * input. Other tests cover a bid on another order blocking the dialog, a bid below the minimum
 * being refused, and the banner purging the bid at expiry.
 */
package com.belvano.driver.order

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.signInGuest
import com.belvano.driver.resetBackends
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration

/**
 * The cast throws if the latest dialog is not an AlertDialog.
 */
private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()
/**
 * Depth-first search in child order that returns the first EditText, or null; submitBid's !! then
 * throws.
 */
private fun findEdit(v: View): EditText? = v as? EditText
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }

/** Types an amount into the open bid dialog and presses its positive button. */
private fun submitBid(amount: String) {
    val dialog = latestDialog()
    // Searching from the decor view reaches an input placed in a custom dialog view.
    findEdit(dialog.window!!.decorView)!!.setText(amount)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    @After fun tearDown() = resetBackends()

    @Test
    fun bidLandsWithLockAndNoticeThenBannerCancelsIt() {
        val uid = signInGuest()
        // The rating of 14 over 3 ratings is 4.67, stored on the bid as 4.7. The trip count of 7
        // is copied as is.
        dbSet("driverProfiles/$uid", mapOf("rating" to mapOf("sum" to 14, "count" to 3), "trips" to 7))
        // 0.009° north of LAT is about 1 km. The order is 60 s old, so it is listed.
        dbSet("orders/o1", order(0.009, 60_000, mapOf("capacity" to 2000, "minPrice" to 2000, "address" to "Block 7")))
        val activity = openOrdersTab()
        // With a driver fix the card gets a distance, and the bid carries etaMinutes 2, matching
        // the "~2 min" card text asserted in OrdersTest.
        feedFix()
        rows(activity).single().findViewById<View>(R.id.btnAccept).performClick(); idle()
        assertTrue(latestDialog().message().startsWith("Customer's minimum: Rs. 2,000"))
        submitBid("2600")

        assertEquals("Bid submitted: Rs. 2600", ShadowToast.getTextOfLatestToast())
        val bid = dbValue("orders/o1/bids/$uid") as Map<*, *>
        // Capacity 2000 becomes the vehicle "Half Tanker". An anonymous driver is named "Driver".
        assertEquals(listOf(2600L, 4.7, 7L, 2L, "PENDING", "Driver", "Half Tanker"),
            listOf("amount", "rating", "trips", "etaMinutes", "status", "driverName", "vehicle").map { bid[it] })
        // The lock repeats the bid's expiresAt, so the bid and the lock expire together.
        assertEquals(mapOf("orderId" to "o1", "expiresAt" to bid["expiresAt"], "bidAmount" to 2600L),
            dbValue("driverActiveBid/$uid"))
        val note = (dbValue("notifications/c1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("BID_RECEIVED", note["type"])
        assertEquals("Driver bid Rs. 2600 on your Half Tanker order. Tap to review and accept.", note["body"])

        val banner = activity.findViewById<View>(R.id.pendingBidBanner)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_orders).visibility)
        // The regex accepts 2:50 through 3:00, allowing for seconds that pass before the read.
        assertTrue(activity.findViewById<TextView>(R.id.tvPendingBidCountdown).text.matches(Regex("Expires in (2:5\\d|3:00)")))
        assertEquals("Your bid on a half tanker to Block 7 is waiting.",
            activity.findViewById<TextView>(R.id.tvPendingBidSubtitle).text.toString())

        // Cancelling removes both the bid and the lock, hides the banner and turns the card's
        // button back to "Place Bid".
        activity.findViewById<View>(R.id.btnCancelPendingBid).performClick(); idle()
        assertNull(dbValue("orders/o1/bids"))
        assertNull(dbValue("driverActiveBid/$uid"))
        assertEquals(View.GONE, banner.visibility)
        assertEquals("Place Bid", rows(activity).single().text(R.id.btnAccept))
    }

    @Test
    fun pendingBidOnAnotherOrderBlocksAndBidBelowMinimumIsRefused() {
        val uid = signInGuest()
        dbSet("orders/o1", order(0.009, 60_000, mapOf("minPrice" to 2000)))
        val activity = openOrdersTab()
        val button = rows(activity).single().findViewById<View>(R.id.btnAccept)
        val expires = System.currentTimeMillis() + 120_000

        // A lock on a different order with two minutes left makes the dialog report the remaining
        // time instead of taking a bid.
        dbSet("driverActiveBid/$uid", mapOf("orderId" to "o2", "expiresAt" to expires))
        button.performClick(); idle()
        assertTrue(Regex("\\(1:5\\d left\\)").containsMatchIn(latestDialog().message()))

        // A lock on this same order does not block. The 1500 bid is then refused against the 2000
        // minimum and nothing is written.
        dbSet("driverActiveBid/$uid", mapOf("orderId" to "o1", "expiresAt" to expires))
        button.performClick(); idle()
        submitBid("1500")
        assertEquals("Bid must be at least Rs. 2000", ShadowToast.getTextOfLatestToast())
        assertNull(dbValue("orders/o1/bids"))
    }

    @Test
    fun pendingBidBannerCountsDownAndPurgesAtExpiry() {
        val uid = signInGuest()
        val activity = openOrdersTab()
        // One updateChildren writes the bid and the lock together, with an expiry 1.5 s ahead.
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
            "orders/o1/bids/$uid" to mapOf("driverId" to uid, "amount" to 2600),
            "driverActiveBid/$uid" to mapOf("orderId" to "o1", "expiresAt" to System.currentTimeMillis() + 1_500)))
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pendingBidBanner).visibility)
        // 1500 ms left shows as 0:01; seconds are floored, as in the formatMmSs checks.
        assertEquals("Expires in 0:01", activity.findViewById<TextView>(R.id.tvPendingBidCountdown).text.toString())

        // The real sleep passes expiresAt, which is compared with wall time. Idling then runs the
        // countdown ticks that purge the bid. o1 held only the bid, so removing it leaves the
        // order node empty and absent.
        Thread.sleep(1_600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(dbValue("orders/o1"))
        assertNull(dbValue("driverActiveBid/$uid"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pendingBidBanner).visibility)
    }
}
