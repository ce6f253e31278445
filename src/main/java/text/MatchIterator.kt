/*
 * Splits the text into the pieces between successive finder matches, each given as (index,
 * length), or null when none is left; the tail after the last match comes out once, and start = -1
 * then ends iteration.
 */
package text

import app.util.sequence.MappedSequence

/**
 * The pieces of the sequence's text between the matches that its finder reports as (index, length).
 */
class MatchIterator(sequence: MappedSequence) : Iterator<Any?> {
    private val text = sequence.source as CharSequence

    @Suppress("UNCHECKED_CAST")
    private val finder = sequence.transform as (CharSequence, Int) -> Pair<Int, Int>?
    private var start = 0
    private var searchFrom = 0

    override fun hasNext(): Boolean = start >= 0

    override fun next(): Any? {
        if (start < 0) throw NoSuchElementException()
        // Searching past the end yields the last piece, so "ab" split by empty matches gives "",
        // "a", "b", "".
        val match = if (searchFrom > text.length) null else finder(text, searchFrom)
        if (match == null) {
            val piece = text.substring(start)
            start = -1
            return piece
        }
        val piece = text.substring(start, match.first)
        start = match.first + match.second
        // An empty match moves the search on by one, so it is not found again.
        searchFrom = if (match.second == 0) start + 1 else start
        return piece
    }
}
