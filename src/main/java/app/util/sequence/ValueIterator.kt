/*
 * Filters the source iterable lazily. hasNext pulls source values until the predicate returns
 * exactly true and buffers that one, and next hands it out and clears the buffer.
 */
package app.util.sequence

/** The values of the source iterable for which transform returns true. */
class ValueIterator(sequence: MappedSequence) : Iterator<Any?> {
    private val source = (sequence.source as Iterable<*>).iterator()

    @Suppress("UNCHECKED_CAST")
    private val predicate = sequence.transform as (Any?) -> Any?
    private var ready = false
    private var value: Any? = null

    override fun hasNext(): Boolean {
        while (!ready && source.hasNext()) {
            val next = source.next()
            if (predicate(next) == true) {
                value = next
                // ready, not value, marks a full buffer, so a matching null is still returned.
                ready = true
            }
        }
        return ready
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        ready = false
        return value
    }
}
