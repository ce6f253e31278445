/*
 * Iterates a generated chain: the source value, then transform applied to each previous value,
 * stopping at the first null; a null source gives nothing.
 */
package app.util.sequence

/** The source value, then transform applied to the previous value, until transform gives null. */
class FunctionIterator(sequence: MappedSequence) : Iterator<Any?> {
    @Suppress("UNCHECKED_CAST")
    private val transform = sequence.transform as (Any?) -> Any?
    private var nextValue: Any? = sequence.source
    private var started = false

    override fun hasNext(): Boolean {
        if (started) {
            started = false
            // The started flag defers this step until hasNext, so repeated hasNext calls apply
            // transform only once. With source 1 and a transform that returns x+1 below 3 and null
            // otherwise, the values are 1, 2, 3.
            nextValue = transform(nextValue)
        }
        return nextValue != null
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        started = true
        return nextValue
    }
}
