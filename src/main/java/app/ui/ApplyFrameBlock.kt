/*
 * A coroutine block that sends one sampled frame to the strip and always releases the activity's
 * running flag afterwards. orderChannels is the pure helper that rearranges each colour's bytes
 * and can be used on its own.
 */
package app.ui

import com.example.g4neolight.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Streams one sampled frame: each colour's channels are put in the strip's ColorOrder, then the frame
 * goes out at the given level and the response speed. The running flag is always cleared.
 */
class ApplyFrameBlock(
    private val activity: MainActivity,
    private val edges: IntArray,
    private val settings: CaptureSettings,
    private val level: Int,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // One entry per edge colour, kept in the order of edges.
            val frame = IntArray(edges.size) { orderChannels(edges[it], settings.colorOrder) }
            // The response speed's frame delay, 33, 50 or 100 ms, is passed as an Int.
            activity.ledDevice.streamFrame(settings.captureSpeed.frameDelayMs.toInt(), level, 0, frame)
        } finally {
            // This is in finally, so an exception or cancellation inside streamFrame still clears
            // the flag.
            activity.running.set(false)
        }
    }

    companion object {
        /** Packs the red, green and blue of an ARGB colour as 0x00XXYYZZ in the given order. */
        fun orderChannels(color: Int, order: ColorOrder): Int {
            // The alpha in the top byte is dropped. For example, 0xFF112233 with GRB gives g 0x22,
            // r 0x11, b 0x33, so the result is 0x00221133.
            val r = color shr 16 and 255
            val g = color shr 8 and 255
            val b = color and 255
            val (x, y, z) = when (order) {
                ColorOrder.RGB -> Triple(r, g, b)
                ColorOrder.RBG -> Triple(r, b, g)
                ColorOrder.GRB -> Triple(g, r, b)
                ColorOrder.GBR -> Triple(g, b, r)
                ColorOrder.BRG -> Triple(b, r, g)
                ColorOrder.BGR -> Triple(b, g, r)
            }
            return x shl 16 or (y shl 8) or z
        }
    }
}
