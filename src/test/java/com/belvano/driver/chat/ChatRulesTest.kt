/*
 * Drives the driver's chat screen for an order whose customer has a blank name, no phone and three
 * stored chat entries, one of which has neither text nor audio. The single test opens the chat
 * from the home screen's active-chat button, then rewrites the order status in the database step
 * by step (ACCEPTED, then on_the_way, then DELIVERED). After each step it checks how the title,
 * subtitle, quick replies, message box and voice button respond. All steps share one activity, so
 * later assertions rely on toast() clearing the previous toast and on the microphone permission
 * granted halfway through.
 */
package com.belvano.driver.chat

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvano.driver.*
import com.belvano.driver.ui.home.DriverMainActivity
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {

    @After fun tearDown() = resetBackends()

    /**
     * Dispatches one synthetic touch at (0, 0) with the given action; down and up are sent as
     * separate calls so a press and its release can be timed apart.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    @Test
    fun messagesAreFilteredAndOrderedAndTheChatClosesWhenDeliveryEnds() {
        FirebaseAuth.getInstance().signInAnonymously(); idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        dbSet("orders/o1", mapOf("driverId" to uid, "customerId" to "c2", "status" to "ACCEPTED"))
        dbSet("customerProfiles/c2", mapOf("name" to ""))
        dbSet("chats/o1", mapOf(
            "a" to mapOf("text" to "second", "timestamp" to 2_000L),
            "b" to mapOf("text" to "first", "timestamp" to 1_000L),
            "c" to mapOf("senderId" to "c2", "timestamp" to 500L)))
        val main = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnActiveChat).performClick(); idle()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // Reads the newest toast and then clears it, so each toast assertion can only match a
        // toast raised after the previous check.
        fun toast() = ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }

        // Blank peer name and no phone: default title, bare subtitle, call refused.
        assertEquals("Customer", text(R.id.tvChatTitle))
        assertEquals("Order assigned to you", text(R.id.tvChatSubtitle))
        main.findViewById<View>(R.id.btnChatCall).performClick()
        assertEquals("No phone number on file for this customer", toast())

        // An entry with neither text nor audio is dropped; the rest are ordered by timestamp.
        val rv = main.findViewById<RecyclerView>(R.id.rvMessages)
        // The list creates no child rows until it is measured and laid out; the 1000 by 3000 box
        // gives room for both remaining rows.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        // Entry c has the earliest timestamp (500) but no text or audio, so it is dropped; b
        // (1000) then comes before a (2000), even though a was written first.
        assertEquals(listOf("first", "second"),
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvMessageText).text.toString() })

        // Voice: without the microphone permission a press asks for it; a press under a second sends nothing.
        val mic = main.findViewById<View>(R.id.btnRecordVoice)
        // No permission has been granted yet, so the press is expected to raise a request for
        // exactly one permission instead of recording.
        touch(mic, MotionEvent.ACTION_DOWN); touch(mic, MotionEvent.ACTION_UP); idle()
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Down and up now arrive back to back, far under one second, so the recording counts as
        // too short and only a hint toast appears.
        touch(mic, MotionEvent.ACTION_DOWN); touch(mic, MotionEvent.ACTION_UP); idle()
        assertEquals("Hold to record", toast())

        // The status is written in lower case here, yet the on-the-way subtitle and quick replies
        // are still expected.
        dbSet("orders/o1/status", "on_the_way")
        assertEquals("You are on the way", text(R.id.tvChatSubtitle))
        assertTrue(main.findViewById<View>(R.id.quickReplyRow).isShown)

        dbSet("orders/o1/status", "DELIVERED")
        val et = main.findViewById<EditText>(R.id.etMessage)
        assertEquals("Delivered — chat closed", text(R.id.tvChatSubtitle))
        assertFalse(et.isEnabled || main.findViewById<View>(R.id.btnSendMessage).isEnabled)
        assertEquals("This delivery is finished", et.hint.toString())
        assertFalse(main.findViewById<View>(R.id.quickReplyRow).isShown)
        // Chip index 1 is a quick reply; after delivery, tapping it should only show the closed
        // notice.
        main.findViewById<ChipGroup>(R.id.chipsQuickReply).getChildAt(1).performClick(); idle()
        assertEquals("This delivery is finished — chat is closed.", toast())
        touch(mic, MotionEvent.ACTION_DOWN); idle()
        assertEquals("This delivery is finished — chat is closed.", toast())
        // chats/o1 still holds just the three seeded entries, so neither the quick reply nor the
        // microphone press wrote a message after delivery.
        assertEquals(3, (dbValue("chats/o1") as Map<*, *>).size)
    }
}
