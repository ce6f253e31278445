/*
 * A Drawable that fills its canvas with one colour from a fixed cycle. It moves to the next colour
 * only when animate(true) is called, ignores alpha and colour filters, and reports itself as
 * opaque.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** Fills its bounds with one colour of its cycle; each animate(true) moves on one frame. */
class AnimatedStateDrawable(private val colors: IntArray) : Drawable() {
    var frame = 0
        private set

    fun animate(advance: Boolean) {
        // Wraps back to 0 after the last colour, so with three colours frame runs 0, 1, 2, 0.
        if (advance) frame = (frame + 1) % colors.size
    }

    override fun draw(canvas: Canvas) = canvas.drawColor(colors[frame])

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
