/*
 * Hosts the driver's main screen, swapping one fragment per bottom-navigation tab into a single
 * container. On creation it reports the signed-in driver's token and availability through
 * TokenRepository, requests location and notification permissions, and makes sure a driver role
 * record exists in the Firebase Realtime Database. onDestroy reports the driver as unavailable
 * again. Back presses unwind the fragment back stack first, then return to the home tab, and only
 * then close.
 */
package com.belvano.driver.ui.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.belvano.driver.R
import com.belvano.driver.data.repository.TokenRepository
import com.belvano.driver.ui.history.EarningsHistoryFragment
import com.belvano.driver.ui.order.DriverOrdersFragment
import com.belvano.driver.ui.profile.DriverProfileFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DriverMainActivity : Hilt_DriverMainActivity() {

    @Inject lateinit var tokenRepo: TokenRepository

    /**
     * Kept as a field because the back-press callback reads and changes the selected item after
     * onCreate returns.
     */
    private lateinit var bottomNav: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_main)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.driver_toolbar))

        // Register the driver's token and mark the driver as available
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        // Nothing is registered when no user is signed in, and onDestroy makes the same check, so
        // the two availability writes stay paired.
        uid?.let {
            tokenRepo.registerDriverToken(it)
            tokenRepo.setDriverAvailability(it, true)
        }

        requestLocationPermissionIfNeeded()

        // Android 13+ requires an explicit POST_NOTIFICATIONS grant
        requestNotificationPermissionIfNeeded()

        // Ensure /roles/{uid}/driver exists in the DB
        registerDriverRole()

        bottomNav = findViewById(R.id.bottom_nav)
        // Each tap builds a fresh fragment and replaces the container without adding to the back
        // stack, so popBackStack never undoes a tab switch.
        bottomNav.setOnItemSelectedListener { item ->
            val fragment: Fragment = when (item.itemId) {
                R.id.nav_home -> DriverHomeFragment()
                R.id.nav_orders -> DriverOrdersFragment()
                R.id.nav_earnings -> EarningsHistoryFragment()
                R.id.nav_profile -> DriverProfileFragment()
                else -> return@setOnItemSelectedListener false
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.driver_container, fragment)
                .commit()
            // Returning true lets the bar show the item as selected, while the false branch leaves
            // the selection unchanged for unknown ids.
            true
        }

        // After recreation the fragment manager restores the shown fragment itself, so the home
        // fragment is added only on a first start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.driver_container, DriverHomeFragment())
                .commit()
        }

        // Handle back press: pop fragment stack first, then navigate to home tab, then exit
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    supportFragmentManager.backStackEntryCount > 0 ->
                        supportFragmentManager.popBackStack()
                    // Setting selectedItemId fires the listener above, which swaps the home
                    // fragment in.
                    bottomNav.selectedItemId != R.id.nav_home ->
                        bottomNav.selectedItemId = R.id.nav_home
                    else -> finish()
                }
            }
        })
    }

    private fun requestLocationPermissionIfNeeded() {
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
        // The request is made only when neither permission is granted, so a driver holding just
        // coarse location is not asked for fine.
        if (checkSelfPermission(fine) != PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(coarse) != PackageManager.PERMISSION_GRANTED) {
            val perms = mutableListOf(fine, coarse)
            // On Android 13 and later the notification permission joins this request, and
            // requestNotificationPermissionIfNeeded may then ask again with code 1002.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            requestPermissions(perms.toTypedArray(), 1001)
        }
    }

    /**
     * Ensures /roles/{uid}/driver exists, storing the current time as its value.
     * Only writes if the node doesn't already exist.
     */
    private fun registerDriverRole() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val ref = FirebaseDatabase.getInstance()
            .getReference("roles").child(uid).child("driver")
        // The existence check runs first so that an existing timestamp is kept. If the read fails,
        // no listener runs and nothing is written.
        ref.get().addOnSuccessListener { snap ->
            if (!snap.exists()) {
                ref.setValue(System.currentTimeMillis())
            }
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // Below Android 13 notifications need no runtime grant, so the method returns without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val perm = Manifest.permission.POST_NOTIFICATIONS
        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(perm), 1002)
        }
    }

    /**
     * This also runs when the activity is recreated, for example on rotation. The driver is then
     * marked unavailable here and available again by the next onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Mark the driver unavailable when the activity is destroyed
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        uid?.let { tokenRepo.setDriverAvailability(it, false) }
    }
}
