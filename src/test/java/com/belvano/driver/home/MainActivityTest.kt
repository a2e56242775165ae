/*
 * Covers what the main activity does on launch and on teardown, and the order view model it
 * supplies. The first test launches with a guest user and checks that the driver is registered
 * (push token, topic, availability, role), that location permission is requested, that the four
 * bottom-navigation tabs swap the fragment in the driver container, that back returns to Home
 * before finishing, and that destroying the activity marks the driver unavailable. The second test
 * shows that accept succeeds only for the first driver to claim a pending order.
 */
package com.belvano.driver.home

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.signInGuest
import com.belvano.driver.resetBackends
import com.belvano.driver.ui.history.EarningsHistoryFragment
import com.belvano.driver.ui.home.DriverHomeFragment
import com.belvano.driver.ui.home.DriverMainActivity
import com.belvano.driver.ui.order.DriverOrdersFragment
import com.belvano.driver.ui.profile.DriverProfileFragment
import com.belvano.driver.viewmodel.DriverOrderViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After fun tearDown() = resetBackends()

    /**
     * Returns whichever fragment currently fills the driver container, so each tab switch can be
     * checked by type.
     */
    private fun AppCompatActivity.shown() = supportFragmentManager.findFragmentById(R.id.driver_container)

    @Test
    fun mainScreenRegistersDriverNavigatesTabsAndGoesOfflineOnDestroy() {
        val uid = signInGuest()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildActivity(DriverMainActivity::class.java).setup()
        val activity = controller.get()
        idle()

        assertEquals("Belvano Driver", activity.supportActionBar!!.title)
        // The token the activity stored under driverTokens must equal the one the messaging
        // instance reports.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, dbValue("driverTokens/$uid"))
        assertTrue(FirebaseMessaging.getInstance().subscribedTopicsForTests.contains("drivers"))
        assertEquals(true, dbValue("driverAvailability/$uid"))
        // Only the type of the driver role value is checked; its content is not asserted.
        assertTrue(dbValue("roles/$uid/driver") is Long)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.ACCESS_FINE_LOCATION))

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertEquals(4, nav.menu.size())
        assertTrue(activity.shown() is DriverHomeFragment)
        // Each non-Home tab must replace the container with its own fragment class; the loop ends
        // on the profile tab.
        mapOf(R.id.nav_orders to DriverOrdersFragment::class.java, R.id.nav_earnings to EarningsHistoryFragment::class.java,
            R.id.nav_profile to DriverProfileFragment::class.java).forEach { (item, cls) ->
            nav.selectedItemId = item; idle()
            assertTrue(cls.isInstance(activity.shown()))
        }

        // Back from another tab returns to Home; back on Home closes the screen.
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(R.id.nav_home, nav.selectedItemId)
        assertTrue(activity.shown() is DriverHomeFragment)
        assertFalse(activity.isFinishing)
        // A second back press while on Home finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        // Tearing the activity down through destroy should flip the driver's availability to
        // false.
        controller.pause().stop().destroy(); idle()
        assertEquals(false, dbValue("driverAvailability/$uid"))
    }

    @Test
    fun orderViewModelFromActivityFactoryAcceptsPendingOrderOnce() {
        signInGuest()
        dbSet("orders/o1", mapOf("status" to "PENDING", "customerId" to "c1"))
        val activity = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        // Obtaining the view model through the activity's provider exercises the factory the
        // activity supplies.
        val vm = ViewModelProvider(activity)[DriverOrderViewModel::class.java]
        val results = mutableListOf<Boolean>()
        // The first accept flips the order from PENDING to ACCEPTED; the second then finds it no
        // longer pending, so its callback receives false and the first driver's id is kept.
        vm.accept("o1", "d1") { results += it }; idle()
        vm.accept("o1", "d2") { results += it }; idle()
        assertEquals(listOf(true, false), results)
        assertEquals("ACCEPTED", dbValue("orders/o1/status"))
        assertEquals("d1", dbValue("orders/o1/driverId"))
    }
}
