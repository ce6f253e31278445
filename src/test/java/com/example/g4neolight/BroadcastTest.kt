/*
 * Robolectric tests for screen capture. A shadowed ImageReader serves bitmaps queued by the test,
 * and a fake projection grants capture consent; frames are then checked as they reach the attached
 * strip. Native graphics mode is needed so Bitmap and Canvas really draw the coloured halves that
 * sampleEdges and the capture path read. sampleEdges is also driven directly with hand-built
 * CaptureSettings to pin which pixels each LED reads.
 */
package com.example.g4neolight

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.graphics.Color
import android.graphics.Paint
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.View
import app.protocol.EffectMode
import app.ui.CaptureQuality
import app.ui.CaptureSettings
import app.ui.CaptureSpeed
import app.ui.ColorOrder
import app.ui.ColorSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

/** A bitmap of the given size, its left half in one colour and its right half in another. */
fun halves(width: Int, height: Int, left: Int, right: Int): Bitmap {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // Fills the whole bitmap with right, then paints the left width / 2 pixels over it.
    bmp.eraseColor(right)
    Canvas(bmp).drawRect(0f, 0f, width / 2f, height.toFloat(), Paint().apply { color = left })
    return bmp
}

/**
 * The host's screen as the capture reader sees it: the host here renders no mirrored display, so
 * the test hands the reader each frame that the screen shows, as an RGBA_8888 image.
 */
@Implements(ImageReader::class)
class HostScreen {
    companion object {
        /**
         * Shared between the test thread that adds frames and the capture code that polls them,
         * hence a concurrent queue.
         */
        val frames = ConcurrentLinkedQueue<Bitmap>()
    }

    /**
     * Hands out each queued bitmap once; an empty queue gives null, as when no new image is ready.
     */
    @Implementation
    fun acquireLatestImage(): Image? = frames.poll()?.let { bmp ->
        object : Image() {
            override fun getFormat() = PixelFormat.RGBA_8888
            override fun getWidth() = bmp.width
            override fun getHeight() = bmp.height
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun close() {}
            override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
                // Rows are packed with no padding: 4 bytes per pixel, so the stride is width * 4.
                override fun getRowStride() = bmp.width * 4
                override fun getPixelStride() = 4
                // An ARGB_8888 bitmap copies its pixels out as R, G, B, A bytes, matching
                // RGBA_8888; rewind puts the read position back at 0 after the copy.
                override fun getBuffer(): ByteBuffer = ByteBuffer.allocate(bmp.byteCount).also { bmp.copyPixelsToBuffer(it); it.rewind() }
            })
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HostScreen::class])
class BroadcastTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The host's side of a granted screen capture. */
    class HostProjection : IMediaProjection.Stub() {
        private val callbacks = mutableListOf<IMediaProjectionCallback>()
        override fun start(callback: IMediaProjectionCallback) { callbacks += callback }
        // Iterates over a copy, so a callback that unregisters itself in onStop does not change
        // the list mid-loop.
        override fun stop() = callbacks.toList().forEach { it.onStop() }
        override fun canProjectAudio() = false
        override fun canProjectVideo() = true
        override fun canProjectSecureVideo() = false
        override fun applyVirtualDisplayFlags(flags: Int) = flags
        override fun registerCallback(callback: IMediaProjectionCallback) { callbacks += callback }
        override fun unregisterCallback(callback: IMediaProjectionCallback) { callbacks -= callback }
        override fun getLaunchCookie() = null
        override fun getTaskId() = -1
        override fun setLaunchCookie(cookie: android.app.ActivityOptions.LaunchCookie?) {}
        override fun setTaskId(id: Int) {}
        override fun isValid() = true
        override fun notifyVirtualDisplayCreated(displayId: Int) {}
    }

    private fun consent(a: MainActivity): HostProjection {
        // Clicking capture asks for consent; the test answers that request with RESULT_OK and the
        // projection's binder, as the system dialog would.
        a.findViewById<View>(R.id.btnCapture).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        val projection = HostProjection()
        val data = Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection.asBinder()) })
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data)
        return projection
    }

    /** Puts one frame on the captured screen: the left half in one colour, the right half in another. */
    private fun show(a: MainActivity, left: Int, right: Int) {
        val q = a.readSettings().captureQuality
        // Uses the capture quality's width and height, the size the capture path reads.
        HostScreen.frames.add(halves(q.width, q.height, left, right))
    }

    @Test
    fun capturedFramesReachTheStripInColourOrder() {
        val strip = attachStrip(app)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { a.ledDevice.mode == EffectMode.STREAM })
        val projection = consent(a)
        assertTrue(a.capturing)
        show(a, Color.RED, Color.BLUE)
        assertTrue(waitFor { strip.frames.isNotEmpty() })
        val frame = strip.lastFrame()!!
        // The frame holds one colour per LED, as many as sideSpanPx gives.
        assertEquals(a.readSettings().sideSpanPx(), frame.size)
        // Red arrives as 0x00FF00 and green, below, as 0xFF0000, while blue and white keep their
        // value, so the red and green bytes swap.
        assertEquals(0x00FF00, frame[0])
        assertEquals(0x0000FF, frame[42 + 72])
        show(a, Color.GREEN, Color.WHITE)
        assertTrue(waitFor { strip.lastFrame()!![0] == 0xFF0000 })
        assertEquals(0xFFFFFF, strip.lastFrame()!![42 + 72])
        // A second click stops capture and releases the reader.
        a.findViewById<View>(R.id.btnCapture).performClick()
        assertFalse(a.capturing)
        assertNull(a.imageReader)
        // A projection stopped from the system side also ends capture, through its onStop
        // callback, and clears frameReady.
        consent(a).stop()
        assertTrue(waitFor { !a.capturing })
        assertFalse(a.frameReady)
    }

    @Test
    fun edgesAreSampledAlongTheConfiguredSidesAndOffsets() {
        fun sample(bmp: Bitmap, side: ColorSetting, offset: Int = 0, offsetTop: Int = 0) = MainActivity.sampleEdges(bmp,
            CaptureSettings(100, 50, offset, offsetTop, CaptureQuality.LOW, side, ColorOrder.RGB, CaptureSpeed.FAST)).toList()
        val red = Color.RED
        val blue = Color.BLUE
        // 100 x 50 cm: 60 LEDs across, 30 up each side.
        val bmp = halves(200, 100, red, blue)
        // Left side first: 30 red LEDs from the left half, then 30 blue from the right.
        assertEquals(List(30) { red } + List(30) { blue }, sample(bmp, ColorSetting.LEFT_RIGHT))
        // The top's 60 LEDs split into 30 red and 30 blue, which adds to the 30 on each side.
        assertEquals(List(60) { red } + List(60) { blue }, sample(bmp, ColorSetting.LEFT_TOP_RIGHT))
        // Indices 120 to 180 are the fourth edge, which reads blue before red, so it runs from
        // right to left.
        assertEquals(List(30) { blue } + List(30) { red }, sample(bmp, ColorSetting.ALL_SIDES).subList(120, 180))
        // An offset of 100 swaps which colour each side reads.
        assertEquals(List(30) { blue } + List(30) { red }, sample(bmp, ColorSetting.LEFT_RIGHT, offset = 100))
        // Green above red: the top LEDs read green at the edge and red 60 px below it.
        val stacked = halves(200, 100, red, red)
        Canvas(stacked).drawRect(0f, 0f, 200f, 50f, Paint().apply { color = Color.GREEN })
        assertEquals(List(60) { Color.GREEN }, sample(stacked, ColorSetting.LEFT_TOP_RIGHT).subList(30, 90))
        assertEquals(List(60) { red }, sample(stacked, ColorSetting.LEFT_TOP_RIGHT, offsetTop = 60).subList(30, 90))
    }
}
