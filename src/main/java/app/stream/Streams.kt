/*
 * Defines a cold value stream and two collector decorators that sit between an upstream and a
 * downstream ValueCollector. PredicateCollector forwards values while its predicate holds and
 * otherwise ends collection by throwing AbortStreamException tagged with itself. TrackingCollector
 * forwards a value only when its key changes, keeping the last key in a Ref shared with its
 * creator.
 */
package app.stream

import app.streamops.AbortStreamException
import app.ui.FrameTransform
import kotlin.jvm.internal.Ref

/** A cold stream of values, delivered to a collector one by one. */
interface ValueStream {
    suspend fun collect(collector: ValueCollector)
}

fun interface ValueCollector {
    suspend fun emit(value: Any?)
}

/** Passes values on while the suspending predicate holds, then aborts the stream. */
class PredicateCollector(
    val kind: Int,
    private val predicate: Function2<Any?, Any?, Any?>,
    private val downstream: ValueCollector,
) : ValueCollector {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // Only a result equal to true passes; false, null or any other value aborts. The
        // exception's owner lets the catcher tell this collector's abort from another's.
        if ((predicate as suspend (Any?) -> Any?)(value) == true) downstream.emit(value) else throw AbortStreamException(this)
    }
}

/** Passes a value on only when its key, from the transform, differs from the previous key. */
class TrackingCollector(
    private val previousKey: Ref.ObjectRef<Any?>,
    private val downstream: ValueCollector,
    private val transform: FrameTransform,
) : ValueCollector {
    init {
        // Construction resets the shared ref, so any key left from an earlier collection does not
        // suppress the first value.
        previousKey.element = NONE
    }

    override suspend fun emit(value: Any?) {
        val key = transform.key(value)
        // The NONE sentinel lets the first value through even when its key is null. Keys 1, 1, 2,
        // 1 forward the first, third and fourth values.
        if (previousKey.element === NONE || previousKey.element != key) {
            previousKey.element = key
            downstream.emit(value)
        }
    }

    private companion object {
        val NONE = Any()
    }
}
