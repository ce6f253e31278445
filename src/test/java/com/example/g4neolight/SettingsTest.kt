/*
 * Checks the settings popup opened from MainActivity and the two listeners behind its buttons. The
 * first test works the real popup and compares its labels with a.readSettings(). The others build
 * StepAction and ControlClickListener directly with Ref boxes, so each call changes only the box
 * passed as the target, which is then read back. The last test pins the ends of
 * LedController.encodeLevel.
 */
package com.example.g4neolight

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import app.protocol.LedController
import app.ui.CaptureQuality
import app.ui.CaptureSpeed
import app.ui.ColorOrder
import app.ui.ColorSetting
import app.ui.ControlClickListener
import app.ui.StepAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openPopup(): Pair<MainActivity, PopupWindow> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<View>(R.id.btnSettings).performClick()
        // latestPopupWindow is the most recent popup shown, which is the one btnSettings opened.
        return a to shadowOf(app).latestPopupWindow
    }

    /**
     * Presses and releases at once, the way the step buttons are worked here. click() uses
     * performClick for the choice buttons.
     */
    private fun PopupWindow.tap(id: Int) = contentView.findViewById<View>(id).let {
        it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun PopupWindow.click(id: Int) = contentView.findViewById<View>(id).performClick()
    private fun PopupWindow.text(id: Int) = contentView.findViewById<TextView>(id).text.toString()

    @Test
    fun popupShowsStepsCyclesSavesAndCloses() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("width", 2).commit()
        val (a, popup) = openPopup()
        assertEquals(listOf("2", "70", "0", "0", "MEDIUM", "GRB", "NORMAL"),
            listOf(R.id.tvWidthValue, R.id.tvHeightValue, R.id.tvOffsetValue, R.id.tvOffsetTopValue, R.id.tvQualityValue, R.id.tvOrderValue, R.id.tvResponseValue).map { popup.text(it) })
        // Width never drops below 1, so two minus taps from 2 give 1. Offset minus at 0 stays 0,
        // and plus then gives 5. Top offset plus gives 10.
        repeat(2) { popup.tap(R.id.btnWidthMinus) }
        popup.tap(R.id.btnOffsetMinus)
        popup.tap(R.id.btnOffsetPlus)
        popup.tap(R.id.btnOffsetTopPlus)
        val heightPlus = popup.contentView.findViewById<View>(R.id.btnHeightPlus)
        heightPlus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Held for 600 ms, height plus steps twice, from 70 to 72.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        heightPlus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Quality wraps: MEDIUM goes to HIGH, then to LOW past the end, and minus returns it to
        // HIGH. Order minus turns GRB into RBG, and response plus turns NORMAL into SLOW.
        repeat(2) { popup.click(R.id.btnQualityPlus) }
        popup.click(R.id.btnQualityMinus)
        popup.click(R.id.btnOrderMinus)
        popup.click(R.id.btnResponsePlus)
        assertEquals(listOf("1", "72", "5", "10", "HIGH", "RBG", "SLOW"),
            listOf(R.id.tvWidthValue, R.id.tvHeightValue, R.id.tvOffsetValue, R.id.tvOffsetTopValue, R.id.tvQualityValue, R.id.tvOrderValue, R.id.tvResponseValue).map { popup.text(it) })
        val s = a.readSettings()
        assertEquals(listOf(1, 72, 5, 10), listOf(s.tvWidthCm, s.tvHeightCm, s.edgeOffsetPx, s.edgeOffsetTopPx))
        assertEquals(listOf(CaptureQuality.HIGH, ColorOrder.RBG, CaptureSpeed.SLOW), listOf(s.captureQuality, s.colorOrder, s.captureSpeed))
        popup.click(R.id.btnHelp)
        assertEquals("https://links.example/support", shadowOf(a).nextStartedActivity.dataString)
        popup.click(R.id.btnClose)
        assertFalse(popup.isShowing)
    }

    @Test
    fun stepActionsKeepTheirFloorsAndStepSizes() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val labels = List(7) { TextView(a) }
        // Runs one StepAction of the given kind on a target that starts at start. The choice boxes
        // and the other IntRefs only fill the constructor.
        fun step(kind: Int, start: Int): Int {
            val target = Ref.IntRef().apply { element = start }
            val q = Ref.ObjectRef<Any?>().apply { element = CaptureQuality.LOW }
            val o = Ref.ObjectRef<Any?>().apply { element = ColorOrder.RGB }
            val r = Ref.ObjectRef<Any?>().apply { element = CaptureSpeed.FAST }
            StepAction(q, target, Ref.IntRef(), Ref.IntRef(), Ref.IntRef(), ColorSetting.ALL_SIDES, o, r,
                labels[0], labels[1], labels[2], labels[3], labels[4], labels[5], labels[6], a, kind).invoke()
            return target.element
        }
        // The kinds pair up as minus and plus. Kinds 0/1 and 2/3 step by 1 with a floor of 1.
        // Kinds 4/5 step by 5 and 6/7 by 10, both with a floor of 0. For example, kind 6 from 9
        // would reach -1 and is held at 0.
        assertEquals(listOf(1, 3, 1, 3, 0, 8, 0, 13), listOf(step(0, 1), step(1, 2), step(2, 1), step(3, 2), step(4, 3), step(5, 3), step(6, 9), step(7, 3)))
        // Above the floor, a minus takes its full step: 5 to 4, 7 to 6, 13 to 8, 19 to 9.
        assertEquals(listOf(4, 6, 8, 9), listOf(step(0, 5), step(2, 7), step(4, 13), step(6, 19)))
    }

    @Test
    fun choicesWrapAroundBothWays() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val labels = List(7) { TextView(a) }
        fun cycle(kind: Int, value: Any): Any? {
            val ref = { v: Any -> Ref.ObjectRef<Any?>().apply { element = v } }
            val target = ref(value)
            // The other two choices, in the roles that ActionClickListener gives them for this kind.
            val (first, second) = when (kind / 2) {
                0 -> ref(CaptureQuality.LOW) to ref(CaptureSpeed.FAST)
                1 -> ref(CaptureQuality.LOW) to ref(ColorOrder.RGB)
                else -> ref(ColorOrder.RGB) to ref(CaptureSpeed.FAST)
            }
            ControlClickListener(target, Ref.IntRef(), Ref.IntRef(), Ref.IntRef(), Ref.IntRef(), ColorSetting.LEFT_RIGHT, first, second,
                labels[0], labels[1], labels[2], labels[3], labels[4], labels[5], labels[6], a, kind).onClick(labels[0])
            return target.element
        }
        // kind / 2 picks which choice is the target: order, speed or quality. The two kinds of a
        // pair wrap it in opposite directions.
        assertEquals(ColorOrder.BGR, cycle(0, ColorOrder.RGB))
        assertEquals(ColorOrder.RGB, cycle(1, ColorOrder.BGR))
        assertEquals(CaptureSpeed.SLOW, cycle(2, CaptureSpeed.FAST))
        assertEquals(CaptureSpeed.FAST, cycle(3, CaptureSpeed.SLOW))
        assertEquals(CaptureQuality.HIGH, cycle(4, CaptureQuality.LOW))
        assertEquals(CaptureQuality.LOW, cycle(5, CaptureQuality.HIGH))
    }

    @Test
    fun levelCurveStaysWithinThreeAnd254() {
        // The byte is read as unsigned. Inputs -5 and 20 both give the floor of 3, and 255 and 999
        // give the ceiling of 254. 128 gives only 32, so the curve is not a straight line.
        assertEquals(listOf(3, 3, 32, 123, 254, 254), listOf(-5, 20, 128, 200, 255, 999).map { LedController.encodeLevel(it).toInt() and 255 })
    }
}
