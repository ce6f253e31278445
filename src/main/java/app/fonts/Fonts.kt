/*
 * Holds a font request's outcome and reports a failure to a FontRequestCallback kept in a
 * ValueHolder, so the report can be posted as a Runnable.
 */
package app.fonts

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat
import app.support.ValueHolder

/** A font request's outcome: status 0 with a typeface, or a failure status. */
class TypefaceResult(val typeface: Typeface?, val status: Int)

/** Reports a failed font request to the callback held in the holder. */
class FontFailureTask(private val holder: ValueHolder, private val status: Int) : Runnable {
    /**
     * The holder must hold a FontRequestCallback by the time run executes, or the cast throws
     * ClassCastException.
     */
    override fun run() = (holder.value as FontsContractCompat.FontRequestCallback).onTypefaceRequestFailed(status)
}
