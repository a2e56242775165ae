/*
 * Drives DriverAuthActivity under Robolectric through its phone, Google and guest sign-in paths.
 * Each test launches the activity, clicks through its buttons and drains the main looper. It then
 * checks toasts, the spinner's visibility, the ViewModel's user, database paths and the next
 * activity started. resetBackends after each test stops one test's signed-in user and data from
 * routing the next.
 */
package com.belvano.driver.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.ui.auth.DriverAuthActivity
import com.belvano.driver.ui.auth.DriverRegistrationActivity
import com.belvano.driver.ui.home.DriverMainActivity
import com.belvano.driver.viewmodel.AuthViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @After fun tearDown() = resetBackends()

    /**
     * setup() runs through onCreate, so the splash buttons exist as soon as this returns.
     */
    private fun launch() = Robolectric.buildActivity(DriverAuthActivity::class.java).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Robolectric removes the intent it returns, so each call reads the next one; it gives null
     * when nothing was started.
     */
    private fun startedClass(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun pickGoogle(a: Activity, email: String?) {
        a.click(R.id.btnGoogleSignIn)
        // The Google button starts the picker for a result, and its request intent is needed to
        // route the answer back.
        val req = shadowOf(a).nextStartedActivityForResult.intent
        val data = email?.let { Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, it).putExtra(GoogleSignIn.EXTRA_NAME, "Ali") }
        // A null email models the user backing out: RESULT_CANCELED with no data, which the
        // activity reports as a failed sign-in.
        shadowOf(a).receiveResult(req, if (email == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        idle()
    }

    /** Job 2: splash, Login/back/Register, phone sign-in with +92, a new driver goes to Registration. */
    @Test
    fun phoneSignInRoutesNewDriverToRegistration() {
        val act = launch()
        assertEquals(act.getString(R.string.app_name), act.findViewById<android.widget.TextView>(R.id.tvAppName).text)
        act.click(R.id.btnLogin)
        act.click(R.id.btnBack)
        // Back leaves the login form, so its phone field is no longer in the view tree.
        assertNull(act.findViewById<View>(R.id.etPhone))
        act.click(R.id.btnRegister)

        act.click(R.id.btnSendOtp)
        assertEquals("Enter phone number", ShadowToast.getTextOfLatestToast())
        // Ten digits with no country code; the activity prefixes +92, giving the +923001234567
        // asserted below.
        act.findViewById<EditText>(R.id.etPhone).setText("3001234567")
        act.click(R.id.btnSendOtp); idle()

        // The activity's vm comes from the Hilt glue and its user follows the sign-in.
        val vm = ViewModelProvider(act)[AuthViewModel::class.java]
        assertEquals("+923001234567", vm.user.value?.phoneNumber)
        assertEquals(DriverRegistrationActivity::class.java.name, startedClass(act))
    }

    /** A malformed number and a cancelled Google picker show their errors and hide the spinner. */
    @Test
    fun signInErrorsAreShown() {
        val act = launch()
        act.click(R.id.btnLogin)
        // This input fails sign-in with a phone-format error toast, and the spinner must be hidden
        // again afterwards.
        act.findViewById<EditText>(R.id.etPhone).setText("12-34")
        act.click(R.id.btnSendOtp); idle()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("format of the phone number"))
        assertEquals(View.GONE, act.findViewById<View>(R.id.progressAuth).visibility)

        pickGoogle(act, null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign-in failed"))
        assertEquals(View.GONE, act.findViewById<View>(R.id.progressAuth).visibility)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(!act.isFinishing)
    }

    /** Google sign-in marks the driver online; no profile goes to Registration, a complete one to Main. */
    @Test
    fun googleSignInRoutesByProfile() {
        val act = launch()
        act.click(R.id.btnLogin)
        pickGoogle(act, "ali@example.com")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(DriverRegistrationActivity::class.java.name, startedClass(act))
        // Sign-in marks the driver available and stores a token under driverTokens before routing.
        assertEquals(true, dbValue("driverAvailability/$uid"))
        assertNotNull(dbValue("driverTokens/$uid"))

        // Completing the profile changes the route, so a fresh launch with the same signed-in user
        // goes to Main.
        dbSet("driverProfiles/$uid/profileComplete", true)
        val again = launch()
        // The profile read is asynchronous, so the route is chosen only after this idle.
        idle()
        assertEquals(DriverMainActivity::class.java.name, startedClass(again))
    }

    /** Guests go straight to Main as an anonymous user. */
    @Test
    fun guestSignInGoesToMain() {
        val act = launch()
        act.click(R.id.btnLogin)
        // Guest sign-in skips Registration entirely.
        act.click(R.id.btnGuestSignIn); idle()
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertEquals(DriverMainActivity::class.java.name, startedClass(act))
    }
}
