/*
 * Checks the app's first-run path under Robolectric: startup settings, the three-page onboarding
 * pager with its dots and buttons, and routing by auth state. It also checks the seen_onboarding
 * flag in app_prefs, which skips the pager next time. The last test follows DriverApp's
 * notification center, which posts a system notification for entries written under
 * notifications/<uid> while that user is signed in.
 */
package com.belvano.driver.auth

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager2.widget.ViewPager2
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.ui.auth.DriverAuthActivity
import com.belvano.driver.ui.auth.OnboardingActivity
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.MapLibre
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the onboarding screen writes its seen_onboarding flag to.
     */
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @After fun tearDown() = resetBackends()

    private fun startedClass(a: android.app.Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Job 1: the app starts light with maps ready; the pager walks its 3 pages, then sign-in. */
    @Test
    fun firstStartWalksPagerThenOpensSignIn() {
        // DriverApp forces light mode and sets the MapLibre key at startup, before any activity
        // exists.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(app.getString(R.string.mapbox_token), MapLibre.getApiKey())

        val act = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = act.findViewById<ViewPager2>(R.id.viewPager)
        val dots = act.findViewById<LinearLayout>(R.id.dotsContainer)
        val next = act.findViewById<MaterialButton>(R.id.btnNext)
        assertEquals(3, dots.childCount)
        // The wider dot marks the current page: first here, last after two Next clicks.
        fun dotWidths() = (0 until 3).map { dots.getChildAt(it).width }
        assertEquals(listOf(60, 22, 22), dotWidths())
        assertEquals("Deliver & Earn", pager.findViewById<TextView>(R.id.tvOnboardTitle).text.toString())

        // Two clicks reach the last page; idle lets the pager settle before its position and the
        // button's label are read.
        next.performClick(); next.performClick(); idle()
        assertEquals(2, pager.currentItem)
        assertEquals("Get Started", next.text.toString())
        assertEquals(View.INVISIBLE, act.findViewById<View>(R.id.btnSkip).visibility)
        assertEquals(listOf(22, 22, 60), dotWidths())

        // Next on the last page acts as Get Started: it saves the flag, opens the sign-in screen
        // and finishes.
        next.performClick()
        assertTrue(prefs.getBoolean("seen_onboarding", false))
        assertEquals(DriverAuthActivity::class.java.name, startedClass(act))
        assertTrue(act.isFinishing)
    }

    /** Skip saves the flag; a returning user skips the pager and goes by auth state. */
    @Test
    fun skipAndReturningUserRouting() {
        val first = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        first.findViewById<View>(R.id.btnSkip).performClick()
        assertTrue(prefs.getBoolean("seen_onboarding", false))
        assertEquals(DriverAuthActivity::class.java.name, startedClass(first))

        // With the flag set and a user signed in, a new onboarding screen sets no pager content
        // and goes straight to Main.
        FirebaseAuth.getInstance().signInAnonymously(); idle()
        val again = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        assertEquals(null, again.findViewById<View>(R.id.viewPager))
        assertEquals(DriverMainActivity::class.java.name, startedClass(again))
    }

    /** DriverApp's notification center runs while someone is signed in and stops on sign-out. */
    @Test
    fun notificationCenterFollowsAuthState() {
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun titles() = nm.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
        // idle runs the auth callbacks so the notification center is listening before the first
        // write.
        val uid = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid
        idle()
        dbSet("notifications/$uid/r1", mapOf("title" to "Bid accepted", "body" to "Go", "type" to "BID_ACCEPTED"))
        assertEquals(listOf("Bid accepted"), titles())

        // After sign-out a new entry posts nothing, so the list still holds only the first title.
        FirebaseAuth.getInstance().signOut(); idle()
        dbSet("notifications/$uid/r2", mapOf("title" to "Later", "body" to "x", "type" to "BID_ACCEPTED"))
        assertEquals(listOf("Bid accepted"), titles())
    }
}
