/*
 * Checks VoiceNote's pure helpers and VoiceWaveformView without any activity. Waveform samples are
 * clamped to the range 2 to 100, cut to the last 40, and encoded as comma-separated text that
 * decodes and re-encodes to the same string. Durations print as minutes and two-digit seconds. The
 * view is fed the same inputs to show that it keeps the same bounds and length as the encoded
 * form.
 */
package com.belvano.driver.chat

import com.belvano.driver.util.VoiceNote
import com.belvano.driver.util.VoiceWaveformView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VoiceNoteTest {

    @Test
    fun waveformKeepsLast40SamplesIn2To100AndDurationsShowAsMinSec() {
        // 0 is raised to the floor 2, 150 is cut to the ceiling 100, and 50 is kept.
        assertEquals("2,100,50", VoiceNote.encodeWaveform(listOf(0, 150, 50)))
        val long = List(45) { it * 5 - 20 }  // -20, -15, … 200
        val encoded = VoiceNote.encodeWaveform(long)
        val decoded = VoiceNote.decodeWaveform(encoded)
        assertEquals(40, decoded.size)
        // Of the 45 samples, the last 40 start at index 5, giving 5*5-20 = 5, then 10 and 15; the
        // final value 44*5-20 = 200 is clamped to 100.
        assertEquals(listOf(5, 10, 15), decoded.take(3))
        assertEquals(100, decoded.last())
        assertEquals(encoded, VoiceNote.encodeWaveform(decoded))
        // Spaces around entries are tolerated, and an entry that is not a number is skipped rather
        // than failing.
        assertEquals(listOf(5, 7), VoiceNote.decodeWaveform("5, x,7"))
        assertEquals(emptyList<Int>(), VoiceNote.decodeWaveform(" "))

        // The live and the drawn waveform hold the same bounds and length before layout.
        val view = VoiceWaveformView(RuntimeEnvironment.getApplication())
        view.push(-3); view.push(400)
        assertEquals(listOf(2, 100), view.samples())
        view.setSamples(long)
        assertEquals(decoded, view.samples())

        // Clip lengths show as M:SS, never negative.
        assertEquals("1:15", VoiceNote.formatDuration(75_500))
        assertEquals("0:00", VoiceNote.formatDuration(-20))
    }
}
