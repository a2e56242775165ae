package com.belvano.driver.util

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.util.Base64
import android.util.Log
import java.io.File

/**
 * Recorder + player for push-to-talk voice notes in chat.
 *
 * Keeps everything on-device: the recording is encoded with
 * [MediaRecorder] to a small AMR-NB blob, read back into a base64
 * string, and the [File] is deleted. Playback writes the decoded bytes
 * to a temporary file and plays them back with [MediaPlayer].
 *
 * Limits we enforce:
 *  - [MAX_DURATION_MS] — hard cap on recording length.
 *  - [MAX_BASE64_CHARS] — clips whose base64 form is longer are dropped.
 */
object VoiceNote {

    const val MAX_DURATION_MS = 30_000L
    const val MAX_BASE64_CHARS = 300_000

    private const val TAG = "VoiceNote"

    // --- recording state ---
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAtMs: Long = 0L

    val isRecording: Boolean get() = recorder != null

    /** Start capturing a new clip. Returns false if recorder failed to init. */
    fun startRecording(context: Context): Boolean {
        // Releases any earlier recorder and deletes its file, so a second start never leaks the
        // previous one.
        stopRecordingQuietly() // clean-slate
        return try {
            val tmp = File(context.cacheDir, "voice_${System.currentTimeMillis()}.3gp")
            val mr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            mr.setAudioSource(MediaRecorder.AudioSource.MIC)
            mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mr.setAudioChannels(1)
            mr.setAudioSamplingRate(8000)         // AMR-NB native rate
            mr.setAudioEncodingBitRate(12200)     // AMR-NB highest — small files
            // When the cap is reached the recorder stops by itself, but `recorder` stays set, so
            // isRecording stays true until stopRecording runs.
            mr.setMaxDuration(MAX_DURATION_MS.toInt())
            mr.setOutputFile(tmp.absolutePath)
            // A failed prepare or start releases this recorder and its file before rethrowing.
            try { mr.prepare(); mr.start() } catch (e: Throwable) { runCatching { mr.release() }; tmp.delete(); throw e }
            // State is assigned only after start() succeeds, so isRecording means a started
            // recorder.
            recorder = mr
            outputFile = tmp
            startedAtMs = System.currentTimeMillis()
            true
        } catch (e: Throwable) {
            Log.e(TAG, "startRecording failed", e)
            stopRecordingQuietly()
            false
        }
    }

    /**
     * Returns a 0–100 amplitude sample for the live waveform the UI
     * draws. Returns 0 if no recorder is active. AMR-NB's max amplitude
     * is ~ 32767, so we normalise.
     */
    fun currentAmplitude(): Int {
        return try {
            // Divides by 8000, so any amplitude at or above 8000 shows as 100; for example, 4000
            // gives 50.
            val max = recorder?.maxAmplitude ?: 0
            ((max / 8000f) * 100f).toInt().coerceIn(0, 100)
        } catch (_: Throwable) { 0 }
    }

    fun elapsedMs(): Long {
        return if (!isRecording) 0 else (System.currentTimeMillis() - startedAtMs)
    }

    /** Keep the last 40 samples of a 0–100 amplitude series and encode them as a comma list. */
    fun encodeWaveform(samples: List<Int>): String {
        // The floor of 2 keeps silent samples visible; [0, 150] encodes as "2,100".
        return samples.takeLast(40).joinToString(",") {
            it.coerceIn(2, 100).toString()
        }
    }

    fun decodeWaveform(csv: String): List<Int> {
        if (csv.isBlank()) return emptyList()
        return try {
            // Entries that are not numbers are skipped, so "5,x,7" gives [5, 7].
            csv.split(",").mapNotNull { it.trim().toIntOrNull() }
        } catch (_: Throwable) { emptyList() }
    }

    data class Clip(val base64: String, val durationMs: Long)

    /**
     * Stop recording, encode to base64, delete the temp file, and return
     * the result. Returns `null` if nothing was recording or the clip is
     * too short / too big to send.
     */
    fun stopRecording(): Clip? {
        val mr = recorder
        val file = outputFile
        /**
         * Taken before stop(); with no active recording this value is meaningless, but `file` is
         * then null and the clip is dropped.
         */
        val dur = (System.currentTimeMillis() - startedAtMs)
        /**
         * Cleared first, so a throwing stop() cannot leave isRecording true.
         */
        recorder = null
        outputFile = null
        return try {
            if (mr != null) {
                // stop() throws when no valid audio was captured; the failure is logged and the
                // file is still checked below.
                try { mr.stop() } catch (e: Throwable) { Log.w(TAG, "recorder.stop failed", e) }
            }
            runCatching { mr?.release() }
            // Clips shorter than one second are discarded.
            if (file == null || !file.exists() || dur < 1_000) {
                file?.delete()
                return null
            }
            val bytes = file.readBytes()
            file.delete()
            val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            // 300,000 chars is about 225,000 bytes; 30 s at 12.2 kbps is about 45,750 bytes, or
            // roughly 61,000 chars.
            if (b64.length > MAX_BASE64_CHARS) {
                Log.w(TAG, "clip too large (${b64.length} chars) — dropped")
                return null
            }
            Clip(base64 = b64, durationMs = dur)
        } catch (e: Throwable) {
            Log.e(TAG, "stopRecording failed", e)
            // Repeats the release in case the exception came before the earlier one.
            runCatching { mr?.release() }
            file?.delete()
            null
        }
    }

    fun stopRecordingQuietly() {
        try { recorder?.stop() } catch (_: Throwable) {}
        try { recorder?.release() } catch (_: Throwable) {}
        recorder = null
        outputFile?.delete()
        outputFile = null
    }

    // --- playback ---

    private var player: MediaPlayer? = null
    private var playingId: String? = null

    val currentlyPlaying: String? get() = playingId

    /**
     * Play a base64-encoded voice note, or stop it if it is already playing.
     *
     * @param context Context whose cache dir holds the temporary audio file.
     * @param messageId The message ID (used to tell which note is playing).
     * @param base64  The base64-encoded audio data.
     * @param onFinished Called when playback is stopped, completes or fails.
     */
    fun togglePlay(
        context: Context,
        messageId: String,
        base64: String,
        onFinished: () -> Unit,
    ) {
        // A second tap on the playing note stops it.
        if (playingId == messageId) {
            stopPlayback(); onFinished(); return
        }
        stopPlayback()
        try {
            val bytes = Base64.decode(base64, Base64.NO_WRAP)
            // One file per message id, so replaying the same note overwrites it.
            val tmp = File(context.cacheDir, "play_$messageId.3gp")
            tmp.writeBytes(bytes)
            // Stored before prepare, so a failure below is released by stopPlayback.
            MediaPlayer().also { player = it }.apply {
                setDataSource(tmp.absolutePath)
                setOnCompletionListener {
                    stopPlayback()
                    tmp.delete()
                    onFinished()
                }
                setOnErrorListener { _, _, _ ->
                    stopPlayback()
                    tmp.delete()
                    // Returning true marks the error as handled, so the completion listener does
                    // not also fire.
                    onFinished(); true
                }
                prepare()
                start()
            }
            playingId = messageId
        } catch (e: Throwable) {
            Log.e(TAG, "playback failed", e)
            stopPlayback()
            File(context.cacheDir, "play_$messageId.3gp").delete()
            onFinished()
        }
    }

    fun stopPlayback() {
        try { player?.stop() } catch (_: Throwable) {}
        try { player?.release() } catch (_: Throwable) {}
        player = null
        playingId = null
    }

    /** Format a millisecond count as "M:SS". */
    fun formatDuration(ms: Long): String {
        // Negative values show as "0:00"; 75,500 ms gives "1:15".
        val s = (ms / 1000).coerceAtLeast(0)
        return "%d:%02d".format(s / 60, s % 60)
    }
}
