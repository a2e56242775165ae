/*
 * Maps a tanker capacity in litres to display text and an icon. The three known capacities get
 * names; any other value falls back to its grouped number, so 3000 gives "3,000L Tanker".
 * labelWithLitres joins the label and litres text into one styled CharSequence.
 */
package com.belvano.driver.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import com.belvano.driver.R

/**
 * Tanker sizes with their display labels and icons.
 */
object TankerSize {
    const val SMALL = 1000
    const val HALF = 2000
    const val FULL = 5000

    /** "Small Tanker" etc. */
    fun label(capacity: Int): String = when (capacity) {
        SMALL -> "Small Tanker"
        HALF -> "Half Tanker"
        FULL -> "Full Tanker"
        else -> "${String.format("%,d", capacity)}L Tanker"
    }

    /** "Small" etc. */
    fun shortLabel(capacity: Int): String = when (capacity) {
        SMALL -> "Small"
        HALF -> "Half"
        FULL -> "Full"
        else -> "${String.format("%,d", capacity)}L"
    }

    /** Half tanker icon for HALF, full tanker icon for every other size. */
    fun iconRes(capacity: Int): Int = when (capacity) {
        // Only exactly 2000 gets the half icon.
        HALF -> R.drawable.ic_tank_half
        else -> R.drawable.ic_tank_full
    }

    /**
     * For example, 5000 gives "approx. 5,000 L". The grouping separator follows the default
     * locale.
     */
    fun litres(capacity: Int): String = "approx. ${String.format("%,d", capacity)} L"

    /** Label followed by smaller, muted litres text. */
    fun labelWithLitres(context: Context, capacity: Int): CharSequence {
        val name = label(capacity)
        val vol = litres(capacity)
        val sb = SpannableStringBuilder(name).append("   ").append(vol)
        // The span starts at name.length, so it covers the three spaces and the litres text while
        // the name keeps its full size. The exclusive flags stop text inserted at either edge from
        // picking up the style.
        sb.setSpan(RelativeSizeSpan(0.75f), name.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.on_surface_variant)),
            name.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return sb
    }
}
