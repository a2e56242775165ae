package com.belvano.driver.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Tiny amplitude-history visualiser. Push amplitude samples (0–100)
 * and the view paints the most recent samples as vertical pills,
 * left-aligned, oldest first.
 *
 * The samples live in a bounded buffer sized to the view width.
 * Draws nothing when no samples have been pushed.
 */
class VoiceWaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private val bars = ArrayDeque<Int>()
    /**
     * Before layout this is 40, matching the 40 samples kept by encodeWaveform.
     */
    private var maxBars = 40
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val rect = RectF()
    var barColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    /** Fraction (0..1) of bars drawn fully opaque; the rest are dimmed. */
    var progress: Float = 1f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Approx bars that fit at ~5 dp each (bar width + gap)
        maxBars = kotlin.math.max(8, (w / (5 * resources.displayMetrics.density)).toInt())
        // Drops the oldest samples when the view shrinks.
        while (bars.size > maxBars) bars.removeFirst()
    }

    /** Append one amplitude sample (0..100). */
    fun push(amplitude: Int) {
        bars.addLast(amplitude.coerceIn(2, 100))
        while (bars.size > maxBars) bars.removeFirst()
        invalidate()
    }

    fun clear() { bars.clear(); invalidate() }

    fun samples(): List<Int> = bars.toList()

    fun setSamples(values: List<Int>) {
        bars.clear()
        values.takeLast(maxBars).forEach { bars.addLast(it.coerceIn(2, 100)) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bars.isEmpty()) return
        // Slot width comes from maxBars rather than the sample count, so short series stay
        // left-aligned at a fixed spacing.
        val bw = width.toFloat() / maxBars
        val barDraw = bw * 0.55f
        val cy = height / 2f
        // With 20 samples and progress 0.5, the first 10 are drawn opaque.
        val played = bars.size * progress
        paint.color = barColor
        for ((i, v) in bars.withIndex()) {
            // At least 10% of the height; the tallest bar uses 92%, leaving a margin.
            val h = kotlin.math.max(height * 0.10f, (v / 100f) * height * 0.92f)
            val x = i * bw + (bw - barDraw) / 2f
            rect.set(x, cy - h / 2f, x + barDraw, cy + h / 2f)
            canvas.drawRoundRect(rect, barDraw / 2f, barDraw / 2f, paint.apply { alpha = if (i < played) 255 else 90 })
        }
    }

}
