/*
 * Gives a button hold-to-repeat behavior on touch. Touch down resets the shared pressed,
 * long-pressed and interval holders, then posts the long-press task to run 400 ms later. Release
 * calls MainActivity.stopRepeat with those same holders and then performs a click. Cancel only
 * removes the pending tasks and does not click.
 */
package app.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.example.g4neolight.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Starts repeating the bound action on a long touch and stops it on release or cancel.
 */
internal class RepeatTouchListener(
    private val handler: Handler,
    private val callback: () -> Unit,
    private val longPress: DelayedTask,
    private val pressed: Ref.BooleanRef,
    private val longPressed: Ref.BooleanRef,
    private val interval: Ref.LongRef,
    private val repeatRef: Ref.ObjectRef<Runnable?>,
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // actionMasked strips the pointer index, so ACTION_DOWN and ACTION_UP are matched however
        // many pointers are down.
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A second down while already pressed does not queue another long-press task.
                if (!pressed.element) {
                    pressed.element = true
                    longPressed.element = false
                    // The interval is reset to 80 ms on every new press, so repeat speed never
                    // carries over from an earlier hold.
                    interval.element = 80L
                    handler.postDelayed(longPress, 400L)
                }
                v.isPressed = true
                true
            }
            MotionEvent.ACTION_UP -> {
                // The click comes after stopRepeat, in the same order KeyPressListener uses.
                MainActivity.stopRepeat(pressed, handler, longPress, repeatRef, longPressed, callback)
                v.isPressed = false
                v.performClick()
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture, such as a parent view taking over a scroll, removes both
                // pending tasks and clears the pressed flag. No click is performed in this case.
                handler.removeCallbacks(longPress)
                handler.removeCallbacks(repeatRef.element!!)
                pressed.element = false
                v.isPressed = false
                true
            }
            else -> false
        }
    }
}
