/*
 * Runs the normal chat flow for a signed-in Google driver and a customer who has a name and a
 * phone number. The test reads an incoming message, sends typed text, a quick reply and a voice
 * note, plays the note back and dials the customer. The voice step writes bytes straight into
 * VoiceNote's private outputFile through reflection, because the Robolectric recorder produces no
 * file. The sent messages and the customer's notifications are then read back from the database
 * and checked for sender fields, trimmed text, audio payload and waveform.
 */
package com.belvano.driver.chat

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvano.driver.*
import com.belvano.driver.ui.home.DriverMainActivity
import com.belvano.driver.util.VoiceNote
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @After fun tearDown() = resetBackends()

    /**
     * Sends a single touch event at the origin; press and release are separate calls so that the
     * test can wait between them.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    /** Robolectric's MediaRecorder writes no file: put the captured audio where the recorder writes. */
    private fun microphoneCaptures(bytes: ByteArray) =
        (VoiceNote::class.java.getDeclaredField("outputFile").apply { isAccessible = true }.get(VoiceNote) as File).writeBytes(bytes)

    @Suppress("UNCHECKED_CAST")
    private fun values(path: String) = (dbValue(path) as Map<String, Map<String, Any>>).values

    @Test
    fun chatFromActiveDeliverySendsTextQuickReplyAndVoiceNote() {
        // The text after the bar in this credential is later expected as every sent message's
        // senderName.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ann@x.com|Ann Lee", null)); idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        dbSet("orders/o1", mapOf("driverId" to uid, "customerId" to "c1", "status" to "ACCEPTED", "capacity" to 2000))
        dbSet("customerProfiles/c1", mapOf("name" to "Sara", "phone" to "+923001112223"))
        dbSet("chats/o1/m1", mapOf("senderId" to "c1", "text" to "Where are you?", "timestamp" to 1_000L))
        val main = Robolectric.buildActivity(DriverMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnActiveChat).performClick(); idle()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        val rv = main.findViewById<RecyclerView>(R.id.rvMessages)
        // Polls up to 201 times, 10 ms apart (about two seconds), until the adapter holds at least
        // i + 1 items, then lays the list out and returns child i.
        fun row(i: Int): View {
            // ListAdapter diffs later lists on a background thread before committing them.
            for (t in 0..200) if (rv.adapter!!.itemCount <= i) { Thread.sleep(10); idle() }
            rv.measure(0, 0); rv.layout(0, 0, 1000, 3000); return rv.getChildAt(i)
        }

        assertEquals("Sara", text(R.id.tvChatTitle))
        assertEquals("Order assigned to you · +923001112223", text(R.id.tvChatSubtitle))
        assertEquals("Where are you?", row(0).findViewById<TextView>(R.id.tvMessageText).text.toString())

        // The leading and trailing spaces are expected to be removed before sending, as the later
        // comparison with the trimmed text shows.
        main.findViewById<EditText>(R.id.etMessage).setText("  On my way  ")
        main.findViewById<View>(R.id.btnSendMessage).performClick(); idle()
        // Chip 0 is expected to send the gate reply that appears second in the later list.
        main.findViewById<ChipGroup>(R.id.chipsQuickReply).getChildAt(0).performClick(); idle()

        // Voice note: hold, the microphone captures, release after a second.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = main.findViewById<View>(R.id.btnRecordVoice)
        touch(mic, MotionEvent.ACTION_DOWN); idle()
        assertTrue(main.findViewById<View>(R.id.recordingBar).isShown)
        microphoneCaptures(byteArrayOf(1, 2, 3, 4))
        // Real time is slept past one second, so the hold is long enough to be sent rather than
        // refused as too short.
        Thread.sleep(1_100)
        touch(mic, MotionEvent.ACTION_UP); idle()

        // Sorting by timestamp puts the customer's seeded message first; drop(1) leaves the
        // driver's three messages in send order: text, quick reply, voice note.
        val sent = values("chats/o1").sortedBy { it["timestamp"] as Long }.drop(1)
        assertEquals(listOf("On my way", "I'm at the gate", null), sent.map { it["text"] })
        assertTrue(sent.all { it["senderId"] == uid && it["senderName"] == "Ann Lee" && it["senderRole"] == "driver" })
        // The voice entry's audio field must match the text form of the four bytes written by
        // microphoneCaptures.
        assertEquals("AQIDBA==", sent[2]["audio"])
        // The hold lasted about 1.1 s, so the stored duration must be at least 1000 ms, and a
        // non-empty waveform string must be saved.
        assertTrue((sent[2]["durationMs"] as Long) >= 1_000 && (sent[2]["waveform"] as String).isNotEmpty())
        // Each sent message also notifies the customer; the voice note uses a fixed label as its
        // body instead of message text.
        assertEquals(setOf("On my way", "I'm at the gate", "🎤 Voice message"), values("notifications/c1").map { it["body"] }.toSet())

        // Playing the voice note shows pause until the clip ends.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        // Row 3 is the voice note: row 0 is the customer's message and rows 1 and 2 are the text
        // and the quick reply.
        assertEquals(VoiceNote.formatDuration(sent[2]["durationMs"] as Long), row(3).findViewById<TextView>(R.id.tvVoiceDuration).text.toString())
        fun playIcon() = shadowOf(row(3).findViewById<ImageButton>(R.id.btnVoicePlay).drawable).createdFromResId
        row(3).findViewById<View>(R.id.btnVoicePlay).performClick(); idle()
        assertEquals(R.drawable.ic_pause, playIcon())
        // Advancing the main looper's clock by 3 s runs past the 2000 ms clip, so the completion
        // handling should restore the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(R.drawable.ic_play_arrow, playIcon())

        main.findViewById<View>(R.id.btnChatCall).performClick()
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+923001112223", call.dataString)
    }
}
