/*
 * One Sequence type that stores a source, a transform and a kind; iterator() uses the kind to
 * choose how source and transform are walked.
 */
package app.util.sequence

import text.FirstMatchFinder
import text.MatchIterator

class MappedSequence : Sequence<Any?> {
    val kind: Int
    val source: Any?
    val transform: Function<*>

    /**
     * Character input with a match finder gets kind 3, which falls through to MatchIterator.
     */
    constructor(input: CharSequence, getNextMatch: FirstMatchFinder) {
        kind = 3
        source = input
        transform = getNextMatch
    }

    /**
     * Mapping a Sequence gets kind 2, which is read by MappedIterator.
     */
    constructor(source: Sequence<Any?>, transform: (Any?) -> Any?) {
        kind = 2
        this.source = source
        this.transform = transform
    }

    constructor(kind: Int, transform: (Any?) -> Any?, source: Any?) {
        this.kind = kind
        this.source = source
        this.transform = transform
    }

    // The kind picks which iterator walks this sequence
    override fun iterator(): Iterator<Any?> = when (kind) {
        0 -> ValueIterator(this)
        1 -> FunctionIterator(this)
        2 -> MappedIterator(this)
        else -> MatchIterator(this)
    }
}
