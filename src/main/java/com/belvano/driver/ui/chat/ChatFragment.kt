/*
 * Runs the driver's side of a per-order chat with the customer on the Firebase Realtime Database.
 * It keeps two live listeners: one on `orders/{orderId}` and one on the last messages under
 * `chats/{orderId}`. The order listener decides whether sending is allowed, sets the header
 * subtitle and triggers a one-shot read of the customer's name and phone. Text, quick-reply and
 * hold-to-record voice messages are all pushed as children of the same chat node, and each
 * successful write is followed by a notification entry for the customer. `onDestroyView` stops
 * recording and playback, detaches both listeners and drops every view reference.
 */
package com.belvano.driver.ui.chat

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.R
import com.belvano.driver.util.VoiceNote
import com.belvano.driver.util.VoiceWaveformView

import java.util.ArrayList

/**
 * Driver ↔ customer chat backed by the Firebase list node `chats/{orderId}`.
 *
 * Lifecycle rules:
 *  • Composer + send + quick replies are disabled unless the order is
 *    ACCEPTED or ON_THE_WAY.
 *  • A live "Order assigned to you" / "You are on the way" / delivered /
 *    cancelled subtitle is rendered under the chat header.
 *  • The live query is capped at [MAX_MESSAGES].
 *
 * Instantiate with [newInstance].
 */
class ChatFragment : Fragment() {

    companion object {
        private const val TAG = "ChatFragment"
        /**
         * Bundle keys shared by `newInstance` and `onCreate`; both sides must use the same
         * constants or the fields keep their defaults.
         */
        private const val ARG_ORDER_ID = "orderId"
        private const val ARG_PEER_NAME = "peerName"
        /**
         * Passed to `limitToLast`, so at most this many messages are ever parsed and shown.
         */
        private const val MAX_MESSAGES = 100

        // Statuses in which the chat accepts new messages.
        private val LIVE_STATUSES = setOf(
            "ACCEPTED",
            "ON_THE_WAY"
        )

        // A tap sends the reply immediately.
        private val QUICK_REPLIES = listOf(
            "I'm at the gate",
            "Please call me",
            "How long?",
            "Thanks!"
        )

        /**
         * Arguments go into the fragment's Bundle rather than constructor parameters, so the
         * framework can restore them when it recreates the fragment.
         */
        fun newInstance(orderId: String, peerName: String?): ChatFragment =
            ChatFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ORDER_ID, orderId)
                    putString(ARG_PEER_NAME, peerName)
                }
            }
    }

    /**
     * Assigned in `onCreateView` before `observeMessages` attaches the listener that calls
     * `submitList`, so the listener never sees it uninitialised.
     */
    private lateinit var adapter: ChatAdapter
    private var rv: RecyclerView? = null
    private var etMessage: EditText? = null
    private var btnSend: MaterialButton? = null
    private var tvEmpty: TextView? = null
    private var tvSubtitle: TextView? = null
    private var quickRow: View? = null

    /**
     * Stays empty when the argument is missing; `onCreateView` then leaves the screen without
     * attaching any database listener.
     */
    private var orderId: String = ""

    /**
     * `onCreate` always overwrites this, falling back to "Customer" when the argument is null or
     * blank.
     */
    private var peerName: String = "Driver"
    /**
     * Cached so `loadPeerProfile` can redraw the subtitle with the phone appended without waiting
     * for another order snapshot.
     */
    private var lastStatusText: String = ""
    /**
     * Starts true, so sending is allowed until the first order snapshot arrives. Both
     * `sendMessage` and the record button's `ACTION_DOWN` read it.
     */
    private var canSend: Boolean = true

    /**
     * `chatRef` is kept for `keepSynced(false)`, and `chatQuery` is the limited query the listener
     * is actually attached to.
     */
    private var chatRef: DatabaseReference? = null
    private var chatQuery: Query? = null
    private var chatListener: ValueEventListener? = null
    /**
     * Also read by `notifyPeer` to fetch the customer id when a message is sent.
     */
    private var orderRef: DatabaseReference? = null
    private var orderListener: ValueEventListener? = null
    /**
     * Filled by `loadPeerProfile`; used by `renderSubtitle` and `callPeer`.
     */
    private var peerPhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = arguments?.getString(ARG_ORDER_ID).orEmpty()
        peerName = arguments?.getString(ARG_PEER_NAME).orEmpty().ifBlank { "Customer" }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        // Empty when nobody is signed in. The adapter receives it and `observeMessages` is handed
        // it.
        val myUid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()

        rv = view.findViewById(R.id.rvMessages)
        etMessage = view.findViewById(R.id.etMessage)
        btnSend = view.findViewById(R.id.btnSendMessage)
        tvEmpty = view.findViewById(R.id.tvChatEmpty)
        tvSubtitle = view.findViewById(R.id.tvChatSubtitle)
        quickRow = view.findViewById(R.id.quickReplyRow)

        view.findViewById<TextView>(R.id.tvChatTitle).text = peerName

        // Audio taps in the adapter toggle voice-note playback.
        adapter = ChatAdapter(myUid) { toggleVoicePlayback(it) }
        // `stackFromEnd` anchors items to the bottom, so a short conversation sits next to the
        // composer like a typical chat.
        rv?.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        rv?.adapter = adapter

        view.findViewById<View>(R.id.btnChatBack).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        view.findViewById<View>(R.id.btnChatCall).setOnClickListener { callPeer() }

        btnSend?.setOnClickListener { sendCurrentText() }
        // Returning true consumes every editor action, so the keyboard's action key sends instead
        // of performing its default.
        etMessage?.setOnEditorActionListener { _, _, _ ->
            sendCurrentText(); true
        }

        // Hold-to-record voice.
        recordingBar = view.findViewById(R.id.recordingBar)
        composerRow = view.findViewById(R.id.composerRow)
        recDot = view.findViewById(R.id.recDot)
        tvRecTimer = view.findViewById(R.id.tvRecTimer)
        recWaveform = view.findViewById(R.id.recWaveform)
        // Registers the permission launcher via `registerForActivityResult`, which AndroidX
        // requires before the fragment reaches STARTED; `onCreateView` runs before that.
        setupVoiceRecording(view.findViewById(R.id.btnRecordVoice))

        buildQuickReplies(view.findViewById(R.id.chipsQuickReply))

        // Views and click handlers are wired before this check, but with a blank id no listener is
        // attached, so `onDestroyView` finds null listeners and refs.
        if (orderId.isBlank()) {
            Toast.makeText(requireContext(), "Chat unavailable for this order", Toast.LENGTH_SHORT).show()
            parentFragmentManager.popBackStack()
            return view
        }

        // Both listeners run independently. Message display does not wait for the order status,
        // but the composer state does.
        observeOrderState()
        observeMessages(myUid)
        return view
    }

    /**
     * Each chip is a plain non-checkable button, so repeated taps send the same text again.
     */
    private fun buildQuickReplies(group: ChipGroup) {
        QUICK_REPLIES.forEach { text ->
            val chip = Chip(requireContext()).apply {
                this.text = text
                isCheckable = false
                // Bypasses the text field and its trimming step, going straight through
                // `sendMessage`'s `canSend` check and 1000-char cap.
                setOnClickListener { sendMessage(text) }
            }
            group.addView(chip)
        }
    }

    private fun observeOrderState() {
        val ref = FirebaseDatabase.getInstance()
            .getReference("orders").child(orderId)
        orderRef = ref
        val l = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Snapshots can arrive after the fragment is detached, and `requireContext` would
                // then throw, so late callbacks are dropped.
                if (!isAdded) return
                try {
                    val rawStatus = snapshot.child("status").getValue(String::class.java).orEmpty()
                    val normalised = rawStatus.uppercase()
                    canSend = normalised in LIVE_STATUSES
                    // Matching is case-insensitive: "on_the_way" becomes ON_THE_WAY and enables
                    // sending. An unknown status like "PICKED_UP" shows "Picked_up" and disables
                    // it. A missing status gives an empty subtitle and disables sending.
                    lastStatusText = when (normalised) {
                        "ACCEPTED" -> "Order assigned to you"
                        "ON_THE_WAY" -> "You are on the way"
                        "DELIVERED" -> "Delivered — chat closed"
                        "CANCELLED" -> "Cancelled — chat closed"
                        else -> normalised.lowercase().replaceFirstChar { it.uppercase() }
                    }
                    renderSubtitle(lastStatusText)
                    setComposerEnabled(canSend)
                    val customerId = snapshot.child("customerId").getValue(String::class.java)
                    // Every order snapshot that carries a customer id starts a fresh profile read,
                    // so the title and phone follow later changes to the profile.
                    if (!customerId.isNullOrBlank()) loadPeerProfile(customerId)
                } catch (t: Throwable) {
                    Log.e(TAG, "order state failed", t)
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        orderListener = l
        ref.addValueEventListener(l)
    }

    /**
     * One-shot `get()` rather than a listener, so profile edits only show up on the next order
     * snapshot.
     */
    private fun loadPeerProfile(customerId: String) {
        FirebaseDatabase.getInstance()
            .getReference("customerProfiles").child(customerId)
            .get()
            .addOnSuccessListener { snap ->
                if (!isAdded) return@addOnSuccessListener
                val name = snap.child("name").getValue(String::class.java)
                // Assigned even when null, clearing any earlier phone so the subtitle and call
                // button stop using it.
                peerPhone = snap.child("phone").getValue(String::class.java)
                if (!name.isNullOrBlank()) {
                    view?.findViewById<TextView>(R.id.tvChatTitle)?.text = name
                    peerName = name
                }
                // Redraws the cached status text so the phone just loaded is appended.
                renderSubtitle(lastStatusText)
            }
    }

    private fun renderSubtitle(statusText: String) {
        val phone = peerPhone
        // For example, "You are on the way" with a phone on file becomes "You are on the way ·
        // <phone>"; without a phone the status stands alone.
        tvSubtitle?.text = if (!phone.isNullOrBlank()) "$statusText · $phone" else statusText
    }

    /**
     * The record button is not touched here; its touch handler checks `canSend` itself on
     * `ACTION_DOWN`.
     */
    private fun setComposerEnabled(enabled: Boolean) {
        etMessage?.isEnabled = enabled
        btnSend?.isEnabled = enabled
        quickRow?.visibility = if (enabled) View.VISIBLE else View.GONE
        etMessage?.hint = if (enabled) "Message…" else "This delivery is finished"
    }

    private fun observeMessages(myUid: String) {
        val root = FirebaseDatabase.getInstance().getReference("chats").child(orderId)
        chatRef = root
        // Keeps the local copy of this chat node synced while the screen is open, even while no
        // listener is attached; onDestroyView releases it.
        root.keepSynced(true)
        chatListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!isAdded) return
                try {
                    // Rebuilt from the whole snapshot on every change, since a
                    // `ValueEventListener` delivers the full limited node each time, not just the
                    // new child.
                    val list = ArrayList<ChatMessage>()
                    for (child in snapshot.children) {
                        val text = child.child("text").getValue(String::class.java) ?: ""
                        val audio = child.child("audio").getValue(String::class.java) ?: ""
                        // Children with neither text nor audio are skipped, so they never count
                        // toward the empty-state check.
                        if (text.isEmpty() && audio.isEmpty()) continue
                        // `timestamp` and `durationMs` accept any stored numeric type via
                        // `Number`. A missing or non-numeric value becomes 0.
                        list.add(
                            ChatMessage(
                                id = child.key ?: "",
                                senderId = child.child("senderId").getValue(String::class.java) ?: "",
                                senderName = child.child("senderName").getValue(String::class.java) ?: "",
                                senderRole = child.child("senderRole").getValue(String::class.java) ?: "",
                                text = text,
                                timestamp = (child.child("timestamp").getValue() as? Number)?.toLong() ?: 0L,
                                audio = audio,
                                durationMs = (child.child("durationMs").getValue() as? Number)?.toLong() ?: 0L,
                                waveform = child.child("waveform").getValue(String::class.java) ?: ""
                            )
                        )
                    }
                    // `sortBy` is stable, so equal timestamps keep snapshot order, and messages
                    // with timestamp 0 move to the top.
                    if (list.size > 1) list.sortBy { it.timestamp }
                    adapter.submitList(list) {
                        // Scroll once the new list is committed.
                        if (list.isNotEmpty()) rv?.scrollToPosition(list.size - 1)
                    }
                    // Shown only when every child was skipped or the node is empty.
                    tvEmpty?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                } catch (t: Throwable) {
                    Log.e(TAG, "message parse failed", t)
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "chat listener cancelled: ${error.message}")
            }
        }
        // Cap the live query at the most recent messages.
        val query = root.limitToLast(MAX_MESSAGES)
        // With no explicit `orderBy`, `limitToLast` keeps the last children by key. Push keys grow
        // with time, so with 150 stored messages only the newest 100 are delivered.
        chatQuery = query
        // `chatListener` was assigned a few lines above, so the `!!` cannot fail here.
        query.addValueEventListener(chatListener!!)
    }

    // ── Voice notes (hold-to-record + playback) ──

    private var recDot: View? = null
    private var tvRecTimer: TextView? = null
    private var recWaveform: VoiceWaveformView? = null
    private var recordButton: MaterialButton? = null
    private var recordingBar: View? = null
    private var composerRow: View? = null
    /**
     * Bound to the main looper so the ticker can touch views directly.
     */
    private val recHandler = Handler(Looper.getMainLooper())
    private var micPermissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Redraws the recording bar while `VoiceNote` reports recording. It reschedules itself and
     * stops on its own once recording ends or the fragment detaches.
     */
    private val recTicker = object : Runnable {
        override fun run() {
            if (!VoiceNote.isRecording || !isAdded) return
            recWaveform?.push(VoiceNote.currentAmplitude())
            val ms = VoiceNote.elapsedMs()
            tvRecTimer?.text = VoiceNote.formatDuration(ms)
            // The dot blinks in half-second steps: at 1200 ms, 1200/500 = 2 is even, giving alpha
            // 1; at 700 ms, 700/500 = 1 is odd, giving 0.25.
            recDot?.alpha = if ((ms / 500) % 2 == 0L) 1f else 0.25f
            // Roughly 16 waveform samples and timer updates per second.
            recHandler.postDelayed(this, 60)
        }
    }

    private fun hasMicPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Recording lasts exactly as long as the finger is down. Press starts it; release or cancel
     * stops it and sends the clip.
     */
    private fun setupVoiceRecording(btn: MaterialButton) {
        recordButton = btn
        micPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()
            ) { granted ->
                if (!granted && isAdded) {
                    Toast.makeText(requireContext(), "Microphone permission is needed to send voice messages", Toast.LENGTH_LONG).show()
                }
            }
        btn.setOnTouchListener { _, event ->
            when (event.action) {
                // Returning true here is what makes the button receive the matching
                // `ACTION_UP`/`ACTION_CANCEL`.
                android.view.MotionEvent.ACTION_DOWN -> {
                    if (!canSend) {
                        Toast.makeText(requireContext(), "This delivery is finished — chat is closed.", Toast.LENGTH_SHORT).show()
                        return@setOnTouchListener true
                    }
                    // Without permission the press only requests it. The user must press again
                    // once it is granted.
                    if (!hasMicPermission()) { micPermissionLauncher?.launch(android.Manifest.permission.RECORD_AUDIO); return@setOnTouchListener true }
                    if (VoiceNote.startRecording(requireContext())) setRecordingUi(true)
                    else Toast.makeText(requireContext(), "Couldn't start recording", Toast.LENGTH_SHORT).show()
                    true
                }
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                    // Guarded so a release after a refused or failed start does nothing.
                    if (VoiceNote.isRecording) {
                        // Reads the amplitude bars pushed by the ticker during this recording;
                        // `setRecordingUi(true)` clears them at the next start.
                        val bars = recWaveform?.samples() ?: emptyList()
                        setRecordingUi(false)
                        val clip = VoiceNote.stopRecording()
                        if (clip != null) sendVoiceMessage(clip, bars)
                        else if (isAdded) Toast.makeText(requireContext(), "Hold to record", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Returns early without a context. It switches between the composer row and the recording bar
     * and restarts or stops the ticker.
     */
    private fun setRecordingUi(recording: Boolean) {
        val ctx = context ?: return
        recordButton?.backgroundTintList = android.content.res.ColorStateList.valueOf(
            ContextCompat.getColor(ctx, if (recording) R.color.decline_red else R.color.surface))
        recordButton?.iconTint = android.content.res.ColorStateList.valueOf(
            ContextCompat.getColor(ctx, if (recording) R.color.white else R.color.primary))
        etMessage?.hint = if (recording) "Recording… release to send" else "Message…"
        recordingBar?.visibility = if (recording) View.VISIBLE else View.GONE
        composerRow?.visibility = if (recording) View.GONE else View.VISIBLE
        // Removing pending ticks first keeps a second start from running two ticker chains in
        // parallel.
        recHandler.removeCallbacks(recTicker)
        if (recording) { recWaveform?.clear(); tvRecTimer?.text = "0:00"; recDot?.alpha = 1f; recHandler.post(recTicker) }
        else recDot?.alpha = 1f
    }

    /**
     * Writes the same field names `observeMessages` reads (`audio`, `durationMs`, `waveform`). The
     * clip is stored inline as a base64 string in the message node.
     */
    private fun sendVoiceMessage(clip: VoiceNote.Clip, bars: List<Int>) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val ref = FirebaseDatabase.getInstance().getReference("chats").child(orderId).push()
        ref.setValue(mapOf(
            "senderId" to user.uid,
            "senderName" to (user.displayName ?: "Driver"),
            "senderRole" to "driver",
            "audio" to clip.base64,
            "durationMs" to clip.durationMs,
            "waveform" to VoiceNote.encodeWaveform(bars),
            "timestamp" to System.currentTimeMillis()
        )).addOnSuccessListener { notifyPeer("🎤 Voice message") }
            .addOnFailureListener { e ->
                if (isAdded) Toast.makeText(requireContext(), "Couldn't send: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Refreshes the list right away and again whenever `VoiceNote` invokes the callback. The
     * callback's refresh is posted through `rv` and skipped once the fragment is detached.
     */
    private fun toggleVoicePlayback(m: ChatMessage) {
        val ctx = context ?: return
        VoiceNote.togglePlay(ctx, m.id, m.audio) { if (isAdded) rv?.post { adapter.notifyDataSetChanged() } }
        adapter.notifyDataSetChanged()
    }

    /**
     * Blank or whitespace-only input returns before the field is cleared.
     */
    private fun sendCurrentText() {
        val text = etMessage?.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return
        etMessage?.setText("")
        sendMessage(text)
    }

    private fun sendMessage(text: String) {
        if (!canSend) {
            Toast.makeText(requireContext(), "This delivery is finished — chat is closed.", Toast.LENGTH_SHORT).show()
            return
        }
        val user = FirebaseAuth.getInstance().currentUser ?: return
        // Long text is cut, not rejected: a 1500-character message stores its first 1000
        // characters.
        val sanitised = text.trim().take(1000)
        if (sanitised.isEmpty()) return
        val ref = FirebaseDatabase.getInstance().getReference("chats").child(orderId).push()
        ref.setValue(
            mapOf(
                "senderId" to user.uid,
                "senderName" to (user.displayName ?: "Driver"),
                "senderRole" to "driver",
                "text" to sanitised,
                "timestamp" to System.currentTimeMillis()
            )
        ).addOnSuccessListener {
            // The customer is notified only after the database accepted the write.
            notifyPeer(sanitised)
        }.addOnFailureListener { e ->
            if (isAdded) Toast.makeText(requireContext(), "Couldn't send: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Re-reads the customer id from the order at send time. Does nothing when `orderRef` was never
     * set or the id is missing. The body is capped at 120 characters, and the write's result is
     * not observed.
     */
    private fun notifyPeer(text: String) {
        orderRef?.child("customerId")?.get()?.addOnSuccessListener { snap ->
            val customerId = snap.getValue(String::class.java) ?: return@addOnSuccessListener
            FirebaseDatabase.getInstance().reference
                .child("notifications").child(customerId).push().setValue(
                    mapOf(
                        "type" to "CHAT_MESSAGE",
                        "title" to "Message from your driver",
                        "body" to text.take(120),
                        "orderId" to orderId,
                        "timestamp" to System.currentTimeMillis()
                    )
                )
        }
    }

    /**
     * Needs the phone loaded by `loadPeerProfile`; before that read completes, a tap only shows
     * the toast.
     */
    private fun callPeer() {
        val phone = peerPhone
        if (phone.isNullOrBlank()) {
            Toast.makeText(requireContext(), "No phone number on file for this customer", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // `ACTION_DIAL` opens the dialler with the number filled in and needs no call
            // permission. The catch covers devices with no app to handle it.
            startActivity(Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:$phone")))
        } catch (t: Throwable) {
            Toast.makeText(requireContext(), "Couldn't open dialler", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs on every view teardown, including navigating back. `onCreateView` rebuilds everything
     * if the view is shown again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Each stop is wrapped separately so a failure in one does not skip the rest of the
        // cleanup.
        try { VoiceNote.stopRecordingQuietly() } catch (t: Throwable) {}
        try { VoiceNote.stopPlayback() } catch (t: Throwable) {}
        recHandler.removeCallbacks(recTicker)
        recordButton = null; recordingBar = null; composerRow = null; recDot = null; tvRecTimer = null; recWaveform = null
        try {
            // The listener was added to the limited query, so it is removed from that same query
            // object.
            chatListener?.let { chatQuery?.removeEventListener(it) }
        } catch (t: Throwable) { /* ignore */ }
        try {
            orderListener?.let { orderRef?.removeEventListener(it) }
        } catch (t: Throwable) { /* ignore */ }
        try { chatRef?.keepSynced(false) } catch (t: Throwable) { /* ignore */ }
        // Clearing these releases the views and listeners, since the fragment instance can outlive
        // its view on the back stack.
        chatListener = null
        chatRef = null
        orderListener = null
        orderRef = null
        rv = null
        etMessage = null
        btnSend = null
        tvEmpty = null
        tvSubtitle = null
        quickRow = null
    }
}
