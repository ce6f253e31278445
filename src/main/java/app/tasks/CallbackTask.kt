/*
 * A Runnable that hands a retrieved typeface to the FontRequestCallback stored in a ValueHolder.
 */
package app.tasks

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat
import app.support.ValueHolder

/** Delivers a retrieved typeface to the callback held in the holder. */
class CallbackTask(val kind: Int, private val holder: ValueHolder, private val typeface: Typeface?) : Runnable {
    /**
     * typeface must be non-null here, since !! throws NullPointerException otherwise.
     */
    override fun run() = (holder.value as FontsContractCompat.FontRequestCallback).onTypefaceRetrieved(typeface!!)
}
