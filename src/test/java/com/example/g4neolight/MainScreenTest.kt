/*
 * Runs MainActivity under Robolectric and checks the main screen: the mode and brightness restored
 * from the "settings" preferences, the preset and brightness buttons and the commands they send to
 * the strip from attachStrip, the two browser links, and how NeonFrameView draws and
 * AspectRatioFrameLayout sizes itself. Strip tests attach the strip before start(). The strip
 * answers on another thread, so these tests wait with waitFor instead of asserting at once.
 */
package com.example.g4neolight

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import com.example.g4neolight.ui.AspectRatioFrameLayout
import com.example.g4neolight.ui.NeonFrameView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import strip.LedStrip
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * A DOWN and an UP sent through this, with idleMainLooper between them, hold a button for a
     * set time.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    @Test
    fun startShowsSavedModeAndBrightness() {
        val fresh = start()
        assertEquals("Трансляция", fresh.text(R.id.tvModeLabel))
        assertEquals("78%", fresh.text(R.id.tvBrightness))
        // commit() writes at once, so the next activity reads FIRE and 255, which shows as 100%.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("mode", "FIRE").putInt("brightness", 255).commit()
        val saved = start()
        assertEquals("Огонь", saved.text(R.id.tvModeLabel))
        assertEquals("100%", saved.text(R.id.tvBrightness))
        assertEquals(R.drawable.frame_42, shadowOf(saved.findViewById<ImageView>(R.id.ivModeIcon).drawable).createdFromResId)
    }

    @Test
    fun presetsSaveShowAndSendTheirEffect() {
        val strip = attachStrip(app)
        val a = start()
        // In LedStrip.modeName, 0xA3 is STREAM, the mode sent at start when no mode is saved.
        assertTrue(waitFor { strip.mode == 0xA3.toByte() })
        a.findViewById<View>(R.id.btnFire).performClick()
        assertTrue(waitFor { strip.mode == 0xA4.toByte() })
        // SettingsTest shows that encodeLevel(200) is 123, the level for the default brightness of
        // 78% of 255.
        assertEquals(123, strip.level)
        assertEquals("Огонь", a.text(R.id.tvModeLabel))
        assertEquals("FIRE", a.prefs.getString("mode", null))
        a.findViewById<View>(R.id.btnAurora).performClick()
        assertTrue(waitFor { strip.mode == 0xA5.toByte() })
        // The strip answers a declined mode with D. It keeps NORTH (0xA5), and the app shows the
        // toast.
        strip.declinedModes.add(0xA6.toByte())
        a.findViewById<View>(R.id.btnRainbow).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Лента отвергла команду режима" })
        assertEquals(0xA5.toByte(), strip.mode)
    }

    @Test
    fun brightnessStepsRepeatsAndStaysInRange() {
        val strip = attachStrip(app)
        val a = start()
        val plus = a.findViewById<View>(R.id.btnBrightnessPlus)
        val minus = a.findViewById<View>(R.id.btnBrightnessMinus)
        touch(plus, MotionEvent.ACTION_DOWN)
        touch(plus, MotionEvent.ACTION_UP)
        // One tap raises brightness to 224, which is 88% of 255. The value is saved at once and
        // sent as level 173.
        assertEquals("88%", a.text(R.id.tvBrightness))
        assertEquals(224, a.prefs.getInt("brightness", 0))
        assertTrue(waitFor { strip.lastReceived() == "effect STREAM level 173 speed 50 -> A" })
        touch(minus, MotionEvent.ACTION_DOWN)
        // Held for 500 ms, minus lowers brightness by one step only, so repeating has not begun by
        // then.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        touch(minus, MotionEvent.ACTION_UP)
        assertEquals("78%", a.text(R.id.tvBrightness))
        // Holding ENTER for two seconds repeats down to 0% and stops there.
        minus.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        minus.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals("0%", a.text(R.id.tvBrightness))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(0, a.prefs.getInt("brightness", -1))
    }

    @Test
    fun linksOpenTheBrowser() {
        val a = start()
        a.findViewById<View>(R.id.btnBuyKit).performClick()
        a.findViewById<View>(R.id.btnHelp).performClick()
        // Each nextStartedActivity call takes the next queued intent. The links are compared as a
        // set, so click order does not matter.
        val opened = listOf(shadowOf(a).nextStartedActivity, shadowOf(a).nextStartedActivity)
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), opened.map { it.action })
        assertEquals(setOf("https://shop.example/catalog/komplekty/ambient-light/?oid=1193", "https://links.example/support"), opened.map { it.dataString }.toSet())
    }

    @Test
    fun neonFrameGlowsInItsColoursAndFrameKeepsRatio() {
        val view = NeonFrameView(app)
        view.setColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        view.layout(0, 0, 400, 300)
        val bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val d = app.resources.displayMetrics.density
        // This is 10 dp in pixels. The checked points lie this far inside the edges.
        val inset = (10 * d).toInt()
        // OR-ing in 0xFF000000 forces the alpha to opaque, so only the RGB of the glow is
        // compared. The yellow right edge is not checked.
        assertEquals(Color.RED, bmp.getPixel(200, inset) or 0xFF000000.toInt())
        assertEquals(Color.GREEN, bmp.getPixel(200, 300 - inset) or 0xFF000000.toInt())
        assertEquals(Color.BLUE, bmp.getPixel(inset, 150) or 0xFF000000.toInt())
        assertEquals(0, bmp.getPixel(200, 150))
        val frame = AspectRatioFrameLayout(app)
        // Despite the AT_MOST limit of 10, height follows width: 1600 / (16/9) = 900. After the
        // 4/3 ratio below, 1600 / (4/3) = 1200.
        frame.measure(MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.AT_MOST))
        assertEquals(900, frame.measuredHeight)
        frame.setAspectRatio(4f / 3f)
        assertTrue(frame.isLayoutRequested)
        frame.measure(MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.AT_MOST))
        assertEquals(1200, frame.measuredHeight)
    }
}
