/*
 * Gives hardware confirm keys the same press, hold-to-repeat and release behavior that
 * RepeatTouchListener gives touches, using the same shared holders and handler. Key down arms the
 * 400 ms long-press task. Key up stops any repeat and then performs a normal click.
 */
package app.ui

import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.example.g4neolight.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Starts repeating the bound action while a confirm key is held and stops it on key up.
 */
internal class KeyPressListener(
    private val handler: Handler,
    private val callback: () -> Unit,
    private val longPress: DelayedTask,
    private val pressed: Ref.BooleanRef,
    private val repeated: Ref.BooleanRef,
    private val interval: Ref.LongRef,
    private val repeatRef: Ref.ObjectRef<Runnable?>,
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only Enter, D-pad center and numpad Enter are handled. Any other key is passed on.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // System auto-repeat events for a held key (repeatCount above 0) are ignored,
                // because repetition is driven by the handler.
                if (event.repeatCount == 0) {
                    // The pressed flag keeps a second down event from scheduling the long-press
                    // task twice.
                    if (!pressed.element) {
                        pressed.element = true
                        repeated.element = false
                        interval.element = 80L
                        handler.postDelayed(longPress, 400L)
                    }
                    v.isPressed = true
                }
                // Every down event of a confirm key, repeated or not, is consumed.
                return true
            }
            if (event.action == KeyEvent.ACTION_UP) {
                MainActivity.stopRepeat(pressed, handler, longPress, repeatRef, repeated, callback)
                v.isPressed = false
                // The click is performed after the repeat state has been cleared.
                v.performClick()
                return true
            }
        }
        // Returning false lets other keys reach the view's default key handling.
        return false
    }
}
