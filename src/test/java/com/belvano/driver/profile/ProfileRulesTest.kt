/*
 * Opens the Profile tab of DriverMainActivity for a signed-in user and checks how identity data is
 * rendered: the contact line taken from auth, initials from the profile name, the masked CNIC, and
 * the guest layout after anonymous sign-in. profileTab builds the activity and taps the tab. Each
 * test signs in first, so the tab sees the user when it opens.
 */
package com.belvano.driver.profile

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.belvano.driver.*
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {

    @After fun tearDown() = resetBackends()

    private fun profileTab(): Activity {
        val main = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick(); idle()
        return main
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun cnicIsMaskedOnlyAt13CharsAndInitialsTakeFirstAndLastWords() {
        // A credential sign-in gives a non-guest user with no profile yet. The initials fall back
        // to the first letter of the contact line.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ann@x.com|", null)); idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val main = profileTab()
        assertEquals("ann", main.text(R.id.tv_phone))
        assertEquals("A", main.text(R.id.tvInitials))

        // A blank name and a 12-character CNIC both show "Not set". The contact line keeps its
        // auth value.
        dbSet("driverProfiles/$uid", mapOf("name" to " ", "cnic" to "352021234567"))
        assertEquals("ann", main.text(R.id.tv_phone))
        assertEquals("Not set", main.text(R.id.tvFieldName))
        assertEquals("Not set", main.text(R.id.tvFieldCnic))

        // Padding is trimmed before the initial is taken. A 13-character CNIC is masked, showing
        // only its last four digits in the grouped layout.
        dbSet("driverProfiles/$uid", mapOf("name" to "  zara ", "cnic" to "4210198765432"))
        assertEquals("Z", main.text(R.id.tvInitials))
        assertEquals("•••••-••••543-2", main.text(R.id.tvFieldCnic))

        // With runs of spaces, only the first and last words give initials.
        dbSet("driverProfiles/$uid/name", "ali   raza khan")
        assertEquals("AK", main.text(R.id.tvInitials))
    }

    @Test
    fun guestGetsGuestBadgeAndNoProfileCards() {
        FirebaseAuth.getInstance().signInAnonymously(); idle()
        val main = profileTab()
        // Anonymous sign-in gives the guest badge, a default "D" initial and a testing subtitle,
        // and hides the profile cards and the complete-profile button.
        assertEquals("Guest Driver", main.text(R.id.tvBadgeText))
        assertEquals("D", main.text(R.id.tvInitials))
        assertEquals("Testing mode — no profile required", main.text(R.id.tvSubtitle))
        assertFalse(main.findViewById<View>(R.id.cardPersonalInfo).isShown)
        assertFalse(main.findViewById<View>(R.id.cardVehicleInfo).isShown)
        assertFalse(main.findViewById<View>(R.id.btnCompleteProfile).isShown)
    }
}
