/*
 * Tests the active-delivery card on the home screen for an order the signed-in driver has already
 * accepted. launchWithAcceptedOrder grants location and notification permissions, simulates a GPS
 * fix and writes the order before the activity starts, so the accepted-order dialog appears at
 * launch. The first test covers the dialog text, the card contents, a travel-time estimate from a
 * local DirectionsServer, the start of the location service and the navigation intent. It then
 * presses the main button twice, for on-the-way and then a confirmed delivery, and checks that the
 * service stops. The second test opens chat over the home screen, goes back, and cancels.
 */
package com.belvano.driver.home

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.service.DriverLocationService
import com.belvano.driver.ui.chat.ChatFragment
import com.belvano.driver.ui.home.DriverHomeFragment
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.firebase.auth.FirebaseAuth
import directions.DirectionsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActiveDeliveryTest {

    /**
     * DirectionsServer is stopped after every test, including the one that never starts it.
     */
    @After fun tearDown() { DirectionsServer.stop(); resetBackends() }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Signed-in driver at (33.63, 73.07) with an ACCEPTED order about 2.2 km north; returns the home screen. */
    private fun launchWithAcceptedOrder(): Pair<DriverMainActivity, String> {
        FirebaseAuth.getInstance().signInAnonymously(); idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 33.63; longitude = 73.07; time = System.currentTimeMillis() })
        // The order lies 0.02 degrees of latitude north of the fix; at about 111 km per degree
        // this gives the 2.2 km shown on the card.
        dbSet("orders/o1", mapOf("status" to "ACCEPTED", "driverId" to uid, "customerId" to "c1", "capacity" to 2000,
            "price" to 2500, "address" to "House 7, F-8", "waterType" to "Mineral", "latitude" to 33.65, "longitude" to 73.07))
        val activity = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        idle()
        return activity to uid
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun notices(uid: String) = (dbValue("notifications/$uid") as Map<String, Map<String, Any?>>).values.map { it["type"] }

    @Test
    fun acceptedOrderIsStartedAndDelivered() {
        DirectionsServer.start(8089)
        val (activity, uid) = launchWithAcceptedOrder()
        val card = activity.findViewById<View>(R.id.cardActiveDelivery)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Capacity 2000 is described as one half tanker, and the price 2500 is printed with a
        // thousands separator.
        assertEquals("Deliver one half tanker of Mineral water to:\nHouse 7, F-8\n\nEarnings: Rs. 2,500",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Half Tanker — Rs. 2,500", card.text(R.id.tvActiveDeliveryTitle))
        assertEquals("House 7, F-8", card.text(R.id.tvActiveDeliveryAddr))
        assertTrue(card.text(R.id.tvActiveDeliveryDist).startsWith("2.2 km"))
        // Waits up to five seconds of real time for the route reply; the bullet and travel time
        // are added to the distance only once it arrives.
        val deadline = System.currentTimeMillis() + 5000
        while (!card.text(R.id.tvActiveDeliveryDist).contains("•") && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
        assertEquals("2.2 km • 5 min", card.text(R.id.tvActiveDeliveryDist))
        // Accepting the order should have started the location service, tagged with the order id.
        val service = shadowOf(app).nextStartedService
        assertEquals(DriverLocationService::class.java.name, service.component!!.className)
        assertEquals("o1", service.getStringExtra("orderId"))

        card.findViewById<View>(R.id.btnActiveNavigate).performClick()
        val nav = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, nav.action)
        // The geo URI uses the order's coordinates both as the map centre and as the query, so the
        // map marks the drop-off point.
        assertEquals("geo:33.65,73.07?q=33.65,73.07", nav.data.toString())

        // The first press moves the order from ACCEPTED to ON_THE_WAY, sends one notification to
        // the customer and relabels the button.
        card.findViewById<View>(R.id.btnActiveDelivered).performClick(); idle()
        assertEquals("ON_THE_WAY", dbValue("orders/o1/status"))
        assertEquals(listOf("DRIVER_ON_THE_WAY"), notices("c1"))
        assertEquals("Delivered", card.text(R.id.btnActiveDelivered))

        // The second press needs confirmation; it then sets DELIVERED with a deliveredAt time,
        // raises the trip count to 1, notifies the customer, stops the service and hides the card.
        card.findViewById<View>(R.id.btnActiveDelivered).performClick(); idle()
        confirm()
        assertEquals("DELIVERED", dbValue("orders/o1/status"))
        assertTrue(dbValue("orders/o1/deliveredAt") is Long)
        assertEquals(1L, dbValue("driverProfiles/$uid/trips"))
        assertEquals(setOf("DRIVER_ON_THE_WAY", "ORDER_DELIVERED"), notices("c1").toSet())
        assertEquals("Delivery completed! Earnings updated.", ShadowToast.getTextOfLatestToast())
        assertEquals(DriverLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun chatOpensOverHomeAndCancelEndsTheDelivery() {
        val (activity, _) = launchWithAcceptedOrder()
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        activity.findViewById<View>(R.id.btnActiveChat).performClick(); idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.driver_container) is ChatFragment)
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.driver_container) is DriverHomeFragment)
        // Exactly one dialog has been shown in total, so returning to Home does not show the
        // accepted-order dialog again.
        assertTrue(ShadowDialog.getShownDialogs().size == 1) // the accepted dialog is not shown again

        // Cancelling also needs confirmation, and then sets the status to CANCELLED, notifies the
        // customer and hides the card.
        activity.findViewById<View>(R.id.btnActiveCancel).performClick(); idle()
        confirm()
        assertEquals("CANCELLED", dbValue("orders/o1/status"))
        assertEquals(listOf("ORDER_CANCELLED"), notices("c1"))
        assertEquals("Delivery cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardActiveDelivery).visibility)
    }
}
