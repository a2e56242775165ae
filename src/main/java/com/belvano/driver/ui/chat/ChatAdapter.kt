/*
 * Renders a chat thread in a RecyclerView, picking an outgoing or incoming bubble layout per
 * message by comparing its sender with the current user id. Each holder shows either the message
 * text or a voice-note panel with duration, waveform and a play/pause icon. Taps on play are
 * passed back to the caller through onPlayVoice. The play icon reads VoiceNote.currentlyPlaying
 * only when a row is bound, so it changes only when that item is bound again.
 */
package com.belvano.driver.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.belvano.driver.R
import com.belvano.driver.util.VoiceNote
import com.belvano.driver.util.VoiceWaveformView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChatAdapter(
    private val myUid: String,
    private val onPlayVoice: (ChatMessage) -> Unit = {}
) : ListAdapter<ChatMessage, ChatAdapter.VH>(DIFF) {

    // One formatter per adapter is shared by every holder and gives 12-hour time with an AM/PM
    // marker in the device locale.
    private val timeFmt = SimpleDateFormat("h:mm a", Locale.getDefault())

    // Holders are recycled only within the same view type, so an outgoing layout is never reused
    // for an incoming message.
    override fun getItemViewType(position: Int): Int =
        if (getItem(position).isMine(myUid)) TYPE_OUT else TYPE_IN

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = if (viewType == TYPE_OUT) R.layout.item_message_out else R.layout.item_message_in
        val v = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return VH(v, timeFmt, myUid)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position), onPlayVoice)
    }

    class VH(
        view: View,
        private val timeFmt: SimpleDateFormat,
        private val myUidForColors: String
    ) : RecyclerView.ViewHolder(view) {

        private val tvText: TextView = view.findViewById(R.id.tvMessageText)
        private val tvTime: TextView = view.findViewById(R.id.tvMessageTime)
        private val voiceContainer: View = view.findViewById(R.id.voiceContainer)
        private val btnPlay: ImageButton = view.findViewById(R.id.btnVoicePlay)
        private val tvDuration: TextView = view.findViewById(R.id.tvVoiceDuration)
        private val waveform: VoiceWaveformView = view.findViewById(R.id.voiceWaveform)

        fun bind(m: ChatMessage, onPlayVoice: (ChatMessage) -> Unit) {
            // A timestamp of 0 is the default for an unset value, so the time is left blank
            // instead of showing the epoch.
            tvTime.text = if (m.timestamp > 0) timeFmt.format(Date(m.timestamp)) else ""

            // Both branches set visibility and the click listener because recycled holders keep
            // whatever the previous message left.
            if (m.isVoice) {
                tvText.visibility = View.GONE
                voiceContainer.visibility = View.VISIBLE
                tvDuration.text = VoiceNote.formatDuration(m.durationMs)

                // Waveform colorée selon que le message est le mien ou non
                val samples = VoiceNote.decodeWaveform(m.waveform).ifEmpty {
                    // Fallback grossier si pas d'échantillons : barres de hauteurs variées
                    List(24) { 20 + (it * 37 % 55) }
                }
                // White bars are used on my own bubbles and the primary color on others.
                waveform.barColor =
                    ContextCompat.getColor(
                        itemView.context,
                        if (m.isMine(myUidForColors)) R.color.white else R.color.primary
                    )
                waveform.setSamples(samples)

                // Icône play/pause selon l'état global
                val playing = VoiceNote.currentlyPlaying == m.id
                btnPlay.setImageResource(
                    if (playing) R.drawable.ic_pause else R.drawable.ic_play_arrow
                )
                btnPlay.setOnClickListener { onPlayVoice(m) }
            } else {
                voiceContainer.visibility = View.GONE
                tvText.visibility = View.VISIBLE
                tvText.text = m.text
                // Clearing the listener keeps a text row from firing a previous voice row's
                // callback.
                btnPlay.setOnClickListener(null)
            }
        }
    }

    companion object {
        private const val TYPE_OUT = 1
        private const val TYPE_IN = 2

        val DIFF: DiffUtil.ItemCallback<ChatMessage> = object : DiffUtil.ItemCallback<ChatMessage>() {
            // Matching ids let DiffUtil treat an edited message as the same row.
            override fun areItemsTheSame(o: ChatMessage, n: ChatMessage) = o.id == n.id
            // Data-class equality compares every field, so any change rebinds the row.
            override fun areContentsTheSame(o: ChatMessage, n: ChatMessage) = o == n
        }
    }
}
