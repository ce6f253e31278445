/*
 * Draws a neon-style frame as four separate lines, one per side, each in its own colour; setColors
 * stores the colours and invalidates to redraw. Each line is stroked several times over the same
 * path, wide and faint first and thin and opaque last, so the overlap reads as a glow. The inset
 * sizes are converted from dp once, at construction.
 */
package com.example.g4neolight.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import glow.GlowPass
import kotlin.math.max
import kotlin.math.min

class NeonFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private var topColor = Color.parseColor("#FF00FF")
    private var bottomColor = Color.parseColor("#00FFFF")
    private var leftColor = Color.parseColor("#FF00FF")
    private var rightColor = Color.parseColor("#00FFFF")
    private val outerInset = dp(10f)
    private val lineEndInset = dp(18f)
    private val cornerGap = dp(18f)

    fun setColors(topColor: Int, bottomColor: Int, leftColor: Int, rightColor: Int) {
        this.topColor = topColor
        this.bottomColor = bottomColor
        this.leftColor = leftColor
        this.rightColor = rightColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        // Before layout the size is zero, so nothing is drawn.
        if (width <= 0f || height <= 0f) return

        val left = outerInset
        val top = outerInset
        val right = width - outerInset
        val bottom = height - outerInset
        // Horizontal lines stop lineEndInset short of the side lines, and vertical ones stop
        // cornerGap short of the top and bottom, leaving the corners open.
        val hStart = left + lineEndInset
        val hEnd = right - lineEndInset
        val vStart = top + cornerGap
        val vEnd = bottom - cornerGap

        drawGlowLine(canvas, hStart, top, hEnd, top, topColor)
        drawGlowLine(canvas, hStart, bottom, hEnd, bottom, bottomColor)
        drawGlowLine(canvas, left, vStart, left, vEnd, leftColor)
        drawGlowLine(canvas, right, vStart, right, vEnd, rightColor)
    }

    private fun drawGlowLine(
        canvas: Canvas,
        startX: Float,
        startY: Float,
        stopX: Float,
        stopY: Float,
        color: Int
    ) {
        // Stroke widths scale with the shorter side relative to 200 dp, never below 0.85. A short
        // side of 400 dp gives a scale of 2, so the widest pass is 14 px.
        val scale = max(0.85f, min(width, height) / dp(200f))
        val passes = listOf(
            GlowPass(7.0f * scale, 12),
            GlowPass(6.0f * scale, 20),
            GlowPass(4.7f * scale, 36),
            GlowPass(3.3f * scale, 72),
            GlowPass(2.0f * scale, 128),
            GlowPass(1.0f * scale, 192),
            GlowPass(0.5f * scale, 255)
        )
        for (pass in passes) {
            paint.strokeWidth = pass.width
            // Color is set before alpha because setting the color also replaces the paint's alpha.
            paint.color = color
            paint.alpha = pass.alpha
            canvas.drawLine(startX, startY, stopX, stopY, paint)
        }
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
