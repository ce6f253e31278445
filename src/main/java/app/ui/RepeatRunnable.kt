package app.ui

import android.os.Handler
import kotlin.jvm.internal.Ref

/**
 * Runs the action and reschedules the repeat runnable, shortening the delay by 5 ms down to 25 ms.
 */
internal class RepeatRunnable(
    private val started: Ref.BooleanRef,
    private val invoke: () -> Unit,
    private val delay: Ref.LongRef,
    private val handler: Handler,
    private val repeatRef: Ref.ObjectRef<Runnable?>,
) : Runnable {

    override fun run() {
        started.element = true
        invoke()
        // Each run cuts the gap by 5 ms, so 80, 75, 70 and so on, never below 25 ms.
        delay.element = (delay.element - 5L).coerceAtLeast(25L)
        handler.postDelayed(repeatRef.element!!, delay.element)
    }
}
