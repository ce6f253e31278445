/*
 * Runs the app's one screen and its link to the LED strip, keeping mode, brightness and capture
 * settings in the settings preferences. Strip commands are launched on scope, whose dispatcher is
 * one worker thread, while views, projection callbacks and button repeats use uiHandler on the
 * main looper. onCreate starts the connection, connectLed handshakes, and then applyLedMode sends
 * the effect and replaces the keep-alive Callback. Capture starts only after permissionLauncher
 * returns consent: startCapture mirrors the screen into an ImageReader, and the companion helpers
 * turn an image into one averaged colour per LED.
 */
package com.example.g4neolight

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.hardware.usb.UsbManager
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.protocol.Cancelled
import app.protocol.Declined
import app.protocol.EffectMode
import app.protocol.FailedToOpen
import app.protocol.LedController
import app.protocol.Success
import app.support.LedSyncTask
import app.ui.ActionClickListener
import app.ui.CaptureQuality
import app.ui.CaptureSettings
import app.ui.CaptureSpeed
import app.ui.ColorOrder
import app.ui.ColorSetting
import app.ui.DelayedTask
import app.ui.KeyPressListener
import app.ui.OffsetAction
import app.ui.ProjectionCallback
import app.ui.RepeatRunnable
import app.ui.RepeatTouchListener
import app.ui.SegmentRect
import app.ui.ThemePreset
import app.ui.ToastRunnable
import app.ui.suspendConnectLed
import app.ui.suspendDisconnectLed
import app.ui.suspendRestart
import com.example.g4neolight.ui.NeonFrameView
import events.Callback
import handshake.HandshakeResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * The main screen: the preview of the current mode, brightness, the mode buttons, the settings
 * popup, screen capture for the broadcast mode and the link to the LED strip.
 */
class MainActivity : ComponentActivity() {
    /**
     * Both lateinit fields are set in onCreate; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
    lateinit var ledDevice: LedController
    /**
     * Replaced in onCreate by the saved mode value; BROADCAST is only the fallback.
     */
    var currentMode = ThemePreset.BROADCAST
    /**
     * Atomic because it is read and written from more than one thread; ApplyFrameBlock clears it
     * whenever its send ends.
     */
    val running = AtomicBoolean(false)

    /** One worker thread, so commands reach the strip in the order they were asked for. */
    private val worker = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failing strip command from cancelling the scope and the commands
     * queued after it.
     */
    val scope = CoroutineScope(SupervisorJob() + worker)
    /**
     * Main-thread handler for projection callbacks, the virtual display and the repeating buttons.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile so a change made on one thread is seen on others; startCapture sets it and
     * stopCapture clears it.
     */
    @Volatile var frameReady = false
    var capturing = false
    var imageReader: ImageReader? = null
    private var projection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * Registered as a field initializer, before the activity starts, which
     * registerForActivityResult requires.
     */
    val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // Only an OK result that carries data starts capture; a refusal leaves capture off
            // with no message.
            if (result.resultCode == RESULT_OK && data != null) startCapture(result.resultCode, data)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        prefs = getSharedPreferences("settings", MODE_PRIVATE)
        ledDevice = LedController(this)
        // A missing key falls back to BROADCAST, but a stored name that is not a ThemePreset
        // constant makes valueOf throw IllegalArgumentException.
        currentMode = ThemePreset.valueOf(prefs.getString("mode", null) ?: ThemePreset.BROADCAST.name)
        showMode()
        val tvBrightness = findViewById<TextView>(R.id.tvBrightness)
        // Shows the stored 0..255 brightness as a rounded percentage, for example the default 200
        // as 78%.
        tvBrightness.text = "${brightnessPercent(this)}%"
        // Both brightness buttons share the same repeat behaviour and differ only in their
        // OffsetAction code.
        bindRepeatButton(this, findViewById(R.id.btnBrightnessMinus), OffsetAction(this, tvBrightness, 1))
        bindRepeatButton(this, findViewById(R.id.btnBrightnessPlus), OffsetAction(this, tvBrightness, 0))
        // The position is the ActionClickListener code.
        listOf(R.id.btnBuyKit, R.id.btnHelp, R.id.btnBroadcast, R.id.btnFire, R.id.btnRainbow, R.id.btnAurora, R.id.btnSettings, R.id.btnCapture)
            .forEachIndexed { code, id -> findViewById<View>(id).setOnClickListener(ActionClickListener(this, code)) }
        // Connecting runs on the worker thread, so onCreate returns before the handshake is done.
        scope.launch { suspendConnectLed() }
    }

    override fun onDestroy() {
        // Capture is released first, then the scope is cancelled so no queued strip command starts
        // after teardown.
        stopCapture()
        scope.cancel()
        // runBlocking runs the disconnect on the main thread, because the cancelled scope can no
        // longer run it, and the activity waits until it finishes.
        runBlocking { suspendDisconnectLed() }
        // Closes the worker thread once nothing more will be queued on it.
        worker.close()
        super.onDestroy()
    }

    /**
     * Throws ActivityNotFoundException when no installed app handles the link.
     */
    fun openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun setMode(preset: ThemePreset) {
        currentMode = preset
        // apply() writes the choice in the background; showMode and the strip restart do not wait
        // for it.
        prefs.edit().putString("mode", preset.name).apply()
        showMode()
        // The restart runs on the worker, after any command already queued there.
        scope.launch { suspendRestart() }
    }

    private fun showMode() {
        findViewById<TextView>(R.id.tvModeLabel).text = currentMode.label
        findViewById<ImageView>(R.id.ivModeIcon).setImageResource(currentMode.iconRes)
        findViewById<NeonFrameView>(R.id.neonFrame).setColors(currentMode.color1, currentMode.color2, currentMode.color3, currentMode.color4)
    }

    /**
     * Missing keys fall back to these defaults. The arguments are positional, so their order must
     * match the CaptureSettings constructor, and an unknown stored enum name makes valueOf throw.
     */
    fun readSettings() = CaptureSettings(
        prefs.getInt("width", 120), prefs.getInt("height", 70), prefs.getInt("offset", 0), prefs.getInt("offsetTop", 0),
        CaptureQuality.valueOf(prefs.getString("quality", null) ?: CaptureQuality.MEDIUM.name),
        ColorSetting.valueOf(prefs.getString("side", null) ?: ColorSetting.ALL_SIDES.name),
        ColorOrder.valueOf(prefs.getString("order", null) ?: ColorOrder.GRB.name),
        CaptureSpeed.valueOf(prefs.getString("response", null) ?: CaptureSpeed.NORMAL.name),
    )

    /** Sends the current mode's effect at the saved brightness; while in STREAM a keep-alive worker runs at that level. */
    fun applyLedMode() {
        // The when expression covers every ThemePreset, so adding a constant stops this compiling
        // until the new constant is mapped.
        val effect = when (currentMode) {
            ThemePreset.BROADCAST -> EffectMode.STREAM
            ThemePreset.FIRE -> EffectMode.FIRE
            ThemePreset.RAINBOW -> EffectMode.RAINBOW
            ThemePreset.AURORA -> EffectMode.NORTH
        }
        // Brightness is stored as 0..255, with 200 as the default.
        val level = prefs.getInt("brightness", 200)
        val speed = readSettings().captureSpeed.frameDelayMs.toInt()
        val dev = ledDevice
        // A Declined result only shows a message, and the keep-alive handling below still runs.
        // runOnUiThread is used because this code is reached from the worker thread.
        if (dev.sendEffect(effect, level, speed, 0, 0, 0) is Declined) runOnUiThread(ToastRunnable(this, 3))
        // The old keep-alive worker is stopped before the new state is decided, so at most one
        // keeps running.
        dev.callback?.interrupt()
        dev.callback = null
        // streaming is true only when the port is open and the controller reports STREAM mode.
        dev.streaming = dev.opened && dev.mode == EffectMode.STREAM
        // callback is assigned before start(), so the new thread's first check that it is still
        // the controller's callback passes.
        if (dev.streaming) Callback(dev, level, speed).also { dev.callback = it }.start()
    }

    /** Asks for USB access when needed, opens the port, does the handshake and sends the current mode. */
    suspend fun connectLed() {
        val transport = ledDevice.transport
        // When no device is found, the permission step is skipped and the handshake result alone
        // decides the outcome.
        val device = transport.findDevice()
        val usb = getSystemService(USB_SERVICE) as UsbManager
        // The permission request suspends until the user answers, and a refusal yields Cancelled
        // without any handshake.
        val result = if (device != null && !usb.hasPermission(device) &&
            !suspendCancellableCoroutine<Boolean> { c -> transport.requestPermission(device) { c.resume(it) } }
        ) Cancelled.instance else HandshakeResult.handshake(transport)
        when (result) {
            is Success -> {
                ledDevice.sequence = result.token
                // opened is set before applyLedMode, which reads it to decide whether to stream.
                ledDevice.opened = true
                applyLedMode()
            }
            is Cancelled -> runOnUiThread(ToastRunnable(this, 2))
            is FailedToOpen -> runOnUiThread(ToastRunnable(this, 0))
            else -> runOnUiThread(ToastRunnable(this, 1))
        }
    }

    /** Starts capture after consent: the projection mirrors the screen into the reader that LedSyncTask reads. */
    fun startCapture(resultCode: Int, data: Intent) {
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // A null projection returns before any field changes, so capture stays off.
        val mp = manager.getMediaProjection(resultCode, data) ?: return
        // Registered on uiHandler, so the projection's callbacks arrive on the main thread.
        mp.registerCallback(ProjectionCallback(this), uiHandler)
        val quality = readSettings().captureQuality
        // The reader is sized by the quality setting, so MEDIUM gives 320x180. It uses RGBA_8888
        // as imageToBitmap expects and holds at most two images at once.
        val reader = ImageReader.newInstance(quality.width, quality.height, PixelFormat.RGBA_8888, 2)
        // Auto-mirror copies the real screen into the reader's surface at the device's density.
        virtualDisplay = mp.createVirtualDisplay("capture", quality.width, quality.height, resources.displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, uiHandler)
        projection = mp
        imageReader = reader
        // The flags are set before LedSyncTask is posted, so its first run finds capture active.
        frameReady = true
        capturing = true
        uiHandler.post(LedSyncTask(this, 2))
    }

    fun stopCapture() {
        // The flags are cleared first and every release is null-checked, so calling this with no
        // capture running only resets the flags.
        frameReady = false
        capturing = false
        virtualDisplay?.release()
        virtualDisplay = null
        val mp = projection
        // The field is cleared before stop(), so if stopping leads back here the projection is not
        // stopped twice.
        projection = null
        mp?.stop()
        imageReader?.close()
        imageReader = null
    }

    companion object {
        /** Runs the action once on a tap; a held touch or confirm key repeats it until release. */
        fun bindRepeatButton(activity: MainActivity, view: View, action: Function0<*>) {
            val handler = activity.uiHandler
            // The touch and key listeners share these refs, so a press from either source follows
            // one state.
            val callback: () -> Unit = { action.invoke() }
            val pressed = Ref.BooleanRef()
            val repeated = Ref.BooleanRef()
            val interval = Ref.LongRef()
            // repeatRef is filled after longPress is built, because the RepeatRunnable stored in
            // it takes repeatRef itself.
            val repeatRef = Ref.ObjectRef<Runnable?>()
            val longPress = DelayedTask(handler, repeatRef, interval, 0)
            repeatRef.element = RepeatRunnable(repeated, callback, interval, handler, repeatRef)
            view.setOnTouchListener(RepeatTouchListener(handler, callback, longPress, pressed, repeated, interval, repeatRef))
            view.setOnKeyListener(KeyPressListener(handler, callback, longPress, pressed, repeated, interval, repeatRef))
        }

        /** Ends a press: pending repeats are dropped, and a press that never repeated runs the action once. */
        fun stopRepeat(pressed: Ref.BooleanRef, handler: Handler, longPress: Runnable, repeatRef: Ref.ObjectRef<Runnable?>, repeated: Ref.BooleanRef, callback: () -> Unit) {
            // Both pending runnables are removed, so no repeat fires after the release.
            handler.removeCallbacks(longPress)
            repeatRef.element?.let(handler::removeCallbacks)
            // A press that never repeated runs the action here on release, and one with repeated
            // set gets no extra run. Clearing pressed makes a second release do nothing.
            if (pressed.element && !repeated.element) callback()
            pressed.element = false
        }

        /** Saves every capture setting and shows each in its label. */
        fun saveSettings(
            width: Ref.IntRef, height: Ref.IntRef, offset: Ref.IntRef, offsetTop: Ref.IntRef,
            quality: Ref.ObjectRef<Any?>, side: ColorSetting, order: Ref.ObjectRef<Any?>, response: Ref.ObjectRef<Any?>,
            tvWidth: TextView, tvHeight: TextView, tvOffset: TextView, tvOffsetTop: TextView,
            tvQuality: TextView, tvOrder: TextView, tvResponse: TextView, activity: MainActivity,
        ) {
            // The refs must hold these enum types, or the casts throw ClassCastException.
            val q = quality.element as CaptureQuality
            val o = order.element as ColorOrder
            val r = response.element as CaptureSpeed
            // One editor writes all keys together, in the background.
            activity.prefs.edit().putInt("width", width.element).putInt("height", height.element)
                .putInt("offset", offset.element).putInt("offsetTop", offsetTop.element).putString("quality", q.name)
                .putString("side", side.name).putString("order", o.name).putString("response", r.name).apply()
            tvWidth.text = width.element.toString()
            tvHeight.text = height.element.toString()
            tvOffset.text = offset.element.toString()
            tvOffsetTop.text = offsetTop.element.toString()
            tvQuality.text = q.name
            tvOrder.text = o.name
            tvResponse.text = r.name
        }

        /** Keeps the percentage within 0..100, saves it as 0..255, shows it and sends it to the strip. */
        @JvmStatic
        fun applyBrightness(activity: MainActivity, view: TextView, percent: Int) {
            val p = percent.coerceIn(0, 100)
            // Rounds to the nearest value: 50% stores (50*255+50)/100 = 128, 100% stores 255 and
            // 0% stores 0.
            activity.prefs.edit().putInt("brightness", (p * 255 + 50) / 100).apply()
            view.text = "$p%"
            // The restart runs on the worker so the strip picks up the new level.
            activity.scope.launch { activity.suspendRestart() }
        }

        @JvmStatic
        fun brightnessPercent(activity: MainActivity): Int = (activity.prefs.getInt("brightness", 200) * 100 + 127) / 255

        /** Copies an RGBA_8888 image into a bitmap of the image's size. */
        fun imageToBitmap(image: Image): Bitmap? {
            // An image with no planes gives null.
            val plane = image.planes.firstOrNull() ?: return null
            // Rows may be padded, so the bitmap is made rowStride/pixelStride wide to take the
            // buffer as it is. Width 320 with rowStride 1344 and pixelStride 4 gives 336 columns.
            val full = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
            full.copyPixelsFromBuffer(plane.buffer)
            // Without padding the full bitmap is returned; otherwise the crop is returned and the
            // padded bitmap is recycled.
            if (full.width == image.width) return full
            return Bitmap.createBitmap(full, 0, 0, image.width, image.height).also { full.recycle() }
        }

        /**
         * One averaged colour per LED: up the left side, along the top, down the right side and back
         * along the bottom, for the sides that the settings' ColorSetting names. The side and bottom
         * regions lie edgeOffsetPx inside the edge, the top ones edgeOffsetTopPx below it.
         */
        fun sampleEdges(bmp: Bitmap, s: CaptureSettings): IntArray {
            val w = bmp.width
            val h = bmp.height
            // side and across are used as the number of regions along each vertical and each
            // horizontal edge.
            val side = CaptureSettings.cmToPx(s.tvHeightCm)
            val across = CaptureSettings.cmToPx(s.tvWidthCm)
            // Each region reaches a tenth of the shorter side into the picture and is at least 1
            // px deep, so 320x180 gives 18.
            val depth = maxOf(1, minOf(w, h) / 10)
            val off = s.edgeOffsetPx
            val top = s.edgeOffsetTopPx
            val regions = ArrayList<SegmentRect>(s.sideSpanPx())
            // The left side runs from the bottom up: with h 180 and side 70, region 0 covers rows
            // 178 to 180. Neighbouring slices use the same integer formula, so they meet without
            // gaps.
            for (i in 0 until side) regions += SegmentRect(off, off + depth, h - (i + 1) * h / side, h - i * h / side)
            // The top row runs left to right and is skipped only in LEFT_RIGHT.
            if (s.sideMode != ColorSetting.LEFT_RIGHT) for (i in 0 until across) regions += SegmentRect(i * w / across, (i + 1) * w / across, top, top + depth)
            // The right side runs from top to bottom.
            for (i in 0 until side) regions += SegmentRect(w - off - depth, w - off, i * h / side, (i + 1) * h / side)
            // The bottom row runs right to left, only in ALL_SIDES. A count of 0 adds no regions
            // and never divides by zero.
            if (s.sideMode == ColorSetting.ALL_SIDES) for (i in 0 until across) regions += SegmentRect(w - (i + 1) * w / across, w - i * w / across, h - off - depth, h - off)
            return IntArray(regions.size) { average(bmp, regions[it]) }
        }

        /** The mean colour of the region, moved inside the bitmap and at least one pixel in size. */
        private fun average(bmp: Bitmap, r: SegmentRect): Int {
            // Clamping keeps at least one column and one row inside the bitmap, so a region past
            // the right edge samples the last column.
            val x0 = r.startX.coerceIn(0, bmp.width - 1)
            val x1 = r.endX.coerceIn(x0 + 1, bmp.width)
            val y0 = r.startY.coerceIn(0, bmp.height - 1)
            val y1 = r.endY.coerceIn(y0 + 1, bmp.height)
            val pixels = IntArray((x1 - x0) * (y1 - y0))
            bmp.getPixels(pixels, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0)
            // Long sums stay exact even where an Int would overflow, past about 8.4 million
            // pixels.
            var red = 0L
            var green = 0L
            var blue = 0L
            for (p in pixels) {
                red += Color.red(p)
                green += Color.green(p)
                blue += Color.blue(p)
            }
            // Integer division truncates each mean, and Color.rgb makes the result fully opaque.
            return Color.rgb((red / pixels.size).toInt(), (green / pixels.size).toInt(), (blue / pixels.size).toInt())
        }
    }
}
