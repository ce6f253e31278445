/*
 * Runnable that does one of three jobs by kind: a guarded back press, one animation step on a
 * drawable, or one tick of a screen-capture loop that samples frame edges and launches an LED
 * update. The capture tick reposts itself while the activity's frameReady flag holds, so clearing
 * that flag stops the loop after the current tick.
 */
package app.support

import android.text.TextUtils
import androidx.activity.ComponentActivity
import app.drawable.AnimatedStateDrawable
import app.ui.ApplyFrameBlock
import app.ui.ThemePreset
import com.example.g4neolight.MainActivity
import kotlinx.coroutines.launch

class LedSyncTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> try {
                (target as ComponentActivity).onBackPressed()
            } catch (e: IllegalStateException) {
                // Only these two exact messages are swallowed; an exception with any other message
                // is rethrown.
                if (!TextUtils.equals(e.message, "Can not perform this action after onSaveInstanceState")) throw e
            } catch (e: NullPointerException) {
                if (!TextUtils.equals(e.message, "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) throw e
            }
            1 -> { val drawable = target as AnimatedStateDrawable; drawable.animate(true); drawable.invalidateSelf() }
            else -> {
                val a = target as MainActivity
                if (a.frameReady) {
                    val reader = a.imageReader
                    if (reader != null) {
                        val img = reader.acquireLatestImage()
                        if (img != null) {
                            try {
                                val bmp = MainActivity.imageToBitmap(img)
                                if (bmp != null) {
                                    try {
                                        val s = a.readSettings()
                                        val edges = MainActivity.sampleEdges(bmp, s)
                                        // The compareAndSet from false to true admits at most one
                                        // update launch while running stays true; frames that
                                        // arrive meanwhile are sampled and dropped.
                                        if (edges.isNotEmpty() && a.currentMode == ThemePreset.BROADCAST && a.ledDevice.opened && a.running.compareAndSet(false, true)) {
                                            val br = a.prefs.getInt("brightness", 200)
                                            a.scope.launch(block = ApplyFrameBlock(a, edges, s, br))
                                        }
                                    } finally {
                                        bmp.recycle()
                                    }
                                }
                            } finally { img.close() }
                        }
                    }
                    // Settings are read again here, so a changed capture speed takes effect on the
                    // next delay.
                    val s = a.readSettings(); a.uiHandler.postDelayed(this, s.captureSpeed.frameDelayMs)
                }
            }
        }
    }
}
