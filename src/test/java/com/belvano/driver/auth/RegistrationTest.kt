/*
 * Drives DriverRegistrationActivity for a Google-signed-in or anonymous user. signInGoogle turns a
 * picker-style result intent into an ID token and signs in to FirebaseAuth with it, as the auth
 * screen does. launch() then lets the activity load the stored profile. The tests check pre-filled
 * fields, the normalised values written under driverProfiles/<uid>, each field's validation
 * message in order, and the guest shortcut to Main.
 */
package com.belvano.driver.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.ui.auth.DriverRegistrationActivity
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @After fun tearDown() = resetBackends()

    /** Signs in through the Google picker's result, as DriverAuthActivity does; returns the uid. */
    private fun signInGoogle(name: String): String {
        // The name given here is what the form later shows pre-filled in its name field.
        val token = GoogleSignIn.getSignedInAccountFromIntent(
            Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "d@example.com").putExtra(GoogleSignIn.EXTRA_NAME, name)
        ).result.idToken
        val uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).result.user!!.uid
        idle()
        return uid
    }

    /**
     * idle() after setup lets the profile read finish, so pre-filled fields are in place before
     * the test reads them.
     */
    private fun launch() = Robolectric.buildActivity(DriverRegistrationActivity::class.java).setup().get().also { idle() }
    private fun Activity.field(id: Int) = findViewById<TextInputEditText>(id)
    private fun startedClass(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Job 3: the form is pre-filled, a capacity is chosen, the profile is saved, then Main. */
    @Test
    fun savesProfileAndOpensMain() {
        val uid = signInGoogle("Ali Khan")
        // An earlier partial profile: its vehicle and capacity pre-fill the form, and its rating
        // must survive the save.
        dbSet("driverProfiles/$uid", mapOf("vehicleNumber" to "LEA-1234", "capacity" to 5000, "rating" to 4.5))
        val act = launch()
        assertEquals("Ali Khan", act.field(R.id.etName).text.toString())
        assertEquals("LEA-1234", act.field(R.id.etVehicleNumber).text.toString())
        val rg = act.findViewById<RadioGroup>(R.id.rgCapacity)
        // Capacity 5000 selects the matching radio button.
        assertEquals(R.id.rbCap5000, rg.checkedRadioButtonId)

        rg.check(R.id.rbCap2000)
        // Dashes are stripped before saving, leaving the 13 digits asserted below.
        act.field(R.id.etCnic).setText("35201-1234567-1")
        // Vehicle numbers are upper-cased on save, with the space kept.
        act.field(R.id.etVehicleNumber).setText("lea 99")
        act.field(R.id.etPhone).setText("03001234567")
        act.findViewById<View>(R.id.btnSaveProfile).performClick()

        @Suppress("UNCHECKED_CAST")
        val saved = dbValue("driverProfiles/$uid") as Map<String, Any?>
        assertEquals("Ali Khan", saved["name"])
        assertEquals("3520112345671", saved["cnic"])
        assertEquals("LEA 99", saved["vehicleNumber"])
        // Read back as Long, because whole database numbers come back as Long.
        assertEquals(2000L, saved["capacity"])
        assertEquals("03001234567", saved["phone"])
        assertEquals(true, saved["profileComplete"])
        // The save keeps fields the form does not edit, such as rating.
        assertEquals(4.5, saved["rating"])
        assertEquals(DriverMainActivity::class.java.name, startedClass(act))
    }

    /** Each field is checked in turn; the first failing one shows its error and nothing is saved. */
    @Test
    fun validationErrors() {
        // A two-letter account name pre-fills the form but is not accepted as a full name.
        val uid = signInGoogle("Al")
        val act = launch()
        val save = act.findViewById<View>(R.id.btnSaveProfile)
        val tilCnic = act.findViewById<TextInputLayout>(R.id.tilCnic)

        save.performClick()
        assertEquals("Enter your full name", act.field(R.id.etName).error)
        act.field(R.id.etName).setText("Ali Khan")
        // Too few digits for a CNIC; its error shows on the TextInputLayout, not on the edit text.
        act.field(R.id.etCnic).setText("35201-12345")
        save.performClick()
        assertEquals("CNIC must be 13 digits", tilCnic.error)
        act.field(R.id.etCnic).setText("3520112345671")
        act.field(R.id.etVehicleNumber).setText("AB1")
        save.performClick()
        // Once the CNIC is valid, its error is cleared and checking moves on to the vehicle field.
        assertNull(tilCnic.error)
        assertEquals("Enter a valid vehicle number", act.field(R.id.etVehicleNumber).error)
        // Three characters fail the vehicle check and four pass, so the next save reaches the
        // phone check.
        act.field(R.id.etVehicleNumber).setText("AB12")
        act.field(R.id.etPhone).setText("300123")
        save.performClick()
        assertEquals("Enter a valid phone number", act.field(R.id.etPhone).error)

        // Every save stopped at a failing field, so nothing was written and no screen opened.
        assertNull(dbValue("driverProfiles/$uid"))
        assertNull(shadowOf(act).nextStartedActivity)
    }

    /** Guests never see the form. */
    @Test
    fun guestSkipsToMain() {
        // An anonymous user is routed to Main on launch, without the form.
        FirebaseAuth.getInstance().signInAnonymously(); idle()
        val act = launch()
        assertEquals(DriverMainActivity::class.java.name, startedClass(act))
    }
}
