/*
 * Checks the driver profile tab under Robolectric. A Google sign-in and seeded profile and order
 * records feed the main screen, and the test asserts its profile fields. It then clicks each
 * action and checks its database write, started screen or selected tab, ending with a confirmed
 * sign-out. All steps share one activity and its shadow's queue of started intents, so their order
 * matters.
 */
package com.belvano.driver.profile

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belvano.driver.*
import com.belvano.driver.ui.auth.DriverAuthActivity
import com.belvano.driver.ui.auth.DriverRegistrationActivity
import com.belvano.driver.ui.home.DriverMainActivity
import com.belvano.driver.ui.support.HelpSupportActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @After fun tearDown() = resetBackends()

    @Test
    fun profileTabShowsDriverAndRoutesActions() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ann@x.com|Ann Lee", null)); idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        dbSet("driverProfiles/$uid", mapOf(
            "name" to "Ali Raza Khan", "phone" to "+923001234567", "cnic" to "3520212345671",
            "vehicleNumber" to "LES-123", "capacity" to 5000, "profileComplete" to false,
            "rating" to mapOf("sum" to 14.0, "count" to 3)
        ))
        // Only o1 and o2 count as deliveries: status matches without regard to case, o3 is not
        // delivered and o4 belongs to another driver, giving the "2" checked below.
        dbSet("orders", mapOf(
            "o1" to mapOf("driverId" to uid, "status" to "DELIVERED"),
            "o2" to mapOf("driverId" to uid, "status" to "delivered"),
            "o3" to mapOf("driverId" to uid, "status" to "ACCEPTED"),
            "o4" to mapOf("driverId" to "other", "status" to "DELIVERED")
        ))
        val main = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick(); idle()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

        // The name comes from the profile record, not the auth display name Ann Lee, and is
        // expected in the view with id tv_phone.
        assertEquals("Ali Raza Khan", text(R.id.tv_phone))
        // The first letters of the first and last words form the initials: Ali Raza Khan gives AK.
        assertEquals("AK", text(R.id.tvInitials))
        assertEquals("Google Verified", text(R.id.tvBadgeText))
        assertEquals("+923001234567", text(R.id.tvFieldPhone))
        // Only the last four CNIC digits stay visible: 3520212345671 ends in 5671, shown as 567-1
        // in the mask.
        assertEquals("•••••-••••567-1", text(R.id.tvFieldCnic))
        assertEquals("LES-123", text(R.id.tvFieldVehicle))
        assertEquals("Full Tanker", text(R.id.tvFieldCapacity))
        assertEquals("2", text(R.id.tvDeliveries))
        // The average is sum over count to one decimal: 14.0 / 3 = 4.666…, shown as 4.7.
        assertEquals("4.7", text(R.id.tvRating))

        // Availability switch writes driverAvailability/{uid}.
        main.findViewById<View>(R.id.switch_availability).performClick(); idle()
        assertEquals(false, dbValue("driverAvailability/$uid"))

        val shadow = shadowOf(main)
        // Each call clicks and then pops the next intent from the shadow's queue of started
        // activities, so a click that starts nothing makes the !! throw.
        fun opened(id: Int) = main.findViewById<View>(id).performClick().let { shadow.nextStartedActivity.component!!.className }
        assertEquals(DriverRegistrationActivity::class.java.name, opened(R.id.btnEditProfile))
        assertEquals(DriverRegistrationActivity::class.java.name, opened(R.id.btnCompleteProfile))
        assertEquals(HelpSupportActivity::class.java.name, opened(R.id.menuHelp))

        main.findViewById<View>(R.id.menuEarnings).performClick(); idle()
        assertEquals(R.id.nav_earnings, main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)

        // Sign out: confirm; the driver is unregistered and signed out, and the auth screen opens
        // on a cleared task.
        dbSet("driverAvailability/$uid", true)
        dbSet("driverLocations/$uid", mapOf("lat" to 33.7, "online" to true))
        // The test never writes a token, so the app must store one after sign-in; checking it
        // first gives the null check after sign-out its meaning.
        assertNotNull(dbValue("driverTokens/$uid"))
        main.findViewById<View>(R.id.nav_profile).performClick(); idle()
        main.findViewById<View>(R.id.btn_logout).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(false, dbValue("driverAvailability/$uid"))
        assertNull(dbValue("driverLocations/$uid"))
        assertNull(dbValue("driverTokens/$uid"))
        val next = shadow.nextStartedActivity
        assertEquals(DriverAuthActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
