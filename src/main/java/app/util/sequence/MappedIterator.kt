/*
 * Lazily applies the sequence's transform to each element of its source Sequence, one call per
 * next().
 */
package app.util.sequence

class MappedIterator(
    val sequence: MappedSequence
) : Iterator<Any?> {
    val sourceIterator = (sequence.source as Sequence<Any?>).iterator()

    override fun hasNext(): Boolean = sourceIterator.hasNext()

    override fun next(): Any? = (sequence.transform as (Any?) -> Any?)(sourceIterator.next())
}
