/*
 * Drives HelpSupportActivity with no backend. It checks that five FAQ rows appear, that a header
 * toggles its answer and chevron rotation, that the contact cards start dial and email intents,
 * and that the toolbar's navigation button finishes the activity.
 */
package com.belvano.driver.profile

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.belvano.driver.*
import com.belvano.driver.ui.support.HelpSupportActivity
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    @Test
    fun helpScreenExpandsFaqsOpensContactsAndGoesBack() {
        val help = Robolectric.buildActivity(HelpSupportActivity::class.java).setup().get()
        val faqs = help.findViewById<LinearLayout>(R.id.faqContainer)
        assertEquals(5, faqs.childCount)

        // The second FAQ row; every row uses the same header, answer and chevron ids.
        val row = faqs.getChildAt(1)
        val answer = row.findViewById<View>(R.id.tvFaqAnswer)
        val chevron = row.findViewById<View>(R.id.ivFaqChevron)
        assertEquals(View.GONE, answer.visibility)
        // The first click shows the answer and turns the chevron to 90°. The second click hides it
        // and turns it back to 0°.
        row.findViewById<View>(R.id.faqHeader).performClick()
        assertTrue(answer.isShown)
        assertEquals(90f, chevron.rotation)
        row.findViewById<View>(R.id.faqHeader).performClick()
        assertEquals(View.GONE, answer.visibility)
        assertEquals(0f, chevron.rotation)

        val shadow = shadowOf(help)
        help.findViewById<View>(R.id.cardCall).performClick()
        // nextStartedActivity pops recorded intents in order, so each read follows its own click.
        val call = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+15550100", call.dataString)
        help.findViewById<View>(R.id.cardEmail).performClick()
        val mail = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:drivers@delivery-support.example", mail.dataString)
        assertEquals("Example Driver Support", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // The navigation icon is found as the toolbar's first ImageButton child.
        val toolbar = help.findViewById<MaterialToolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(help.isFinishing)
    }
}
