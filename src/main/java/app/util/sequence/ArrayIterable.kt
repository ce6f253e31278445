/*
 * Iterates an untyped array-like object, with kind naming its runtime type: 0 is a MappedSequence
 * read by MatchIterator, 1 to 4 are object, Int, Long and Float arrays, and anything else is a
 * DoubleArray. A mismatched kind throws ClassCastException.
 */
package app.util.sequence

import text.MatchIterator

class ArrayIterable(
    val array: Any,
    val kind: Int
) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> = when (kind) {
        0 -> MatchIterator(array as MappedSequence)
        1 -> (array as Array<Any?>).iterator()
        2 -> (array as IntArray).iterator()
        3 -> (array as LongArray).iterator()
        4 -> (array as FloatArray).iterator()
        else -> (array as DoubleArray).iterator()
    }
}
