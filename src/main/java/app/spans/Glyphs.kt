/*
 * Provides a process-wide glyph registry together with the match, span and spannable types that
 * text scanning uses. The registry stays LOADING until finishLoading switches it to LOADED. While
 * it loads, callers add Runnables to callbacks under the write lock, and finishLoading drains them
 * exactly once. SpanText forwards setSpan to its Spannable, and MatchCallback is the contract that
 * a scan reports each match to.
 */
package app.spans

import android.text.Spannable
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/** One glyph found in a text; flag 4 marks a match to skip. */
class GlyphMatch(val flags: Int)

/** The span that marks a glyph's characters. */
class GlyphSpan(val match: GlyphMatch)

/** The spannable text that matches are marked in. */
class SpanText(val text: Spannable) {
    fun setSpan(span: Any, start: Int, end: Int, flags: Int) = text.setSpan(span, start, end, flags)
}

/** Receives each match of a scan; result() gives what the scan built. */
interface MatchCallback {
    fun result(): Any?
    fun onMatch(text: CharSequence, start: Int, end: Int, match: GlyphMatch): Boolean
}

/** The process-wide set of known glyphs, its load state and its init callbacks. */
class GlyphRegistry {
    val lock = ReentrantReadWriteLock()
    val callbacks = mutableListOf<Any>()
    val glyphs = mutableListOf<String>()
    /**
     * Volatile, so a loadState() read outside the lock still sees the LOADED written by
     * finishLoading.
     */
    @Volatile var state = LOADING

    fun loadState(): Int = state

    /** Ends loading: sets LOADED, then runs each callback registered while loading, once. */
    fun finishLoading() {
        val registered = lock.writeLock().withLock {
            state = LOADED
            // The snapshot is taken and cleared under the same lock that registrations take. A
            // callback is therefore either in this snapshot or finds LOADED and is never queued.
            callbacks.toList().also { callbacks.clear() }
        }
        // These run after the lock is released; each entry must be a Runnable or the cast throws.
        registered.forEach { (it as Runnable).run() }
    }

    companion object {
        const val LOADING = 0
        const val LOADED = 1
        private val instance = GlyphRegistry()

        @JvmStatic fun get(): GlyphRegistry = instance
    }
}
