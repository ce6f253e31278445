/*
 * Marks registry glyphs in an EditText. afterTextChanged either scans at once or, while the
 * registry still loads, registers one reusable Runnable so that finishLoading rescans when loading
 * ends. processText finds every occurrence of each glyph and passes those that no GlyphSpan fully
 * covers to onMatch. The file also holds an Editable.Factory that builds SpannableStringBuilders,
 * with shared static slots, and a key listener that delegates everything to the one it wraps.
 */
package app.textwatch

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.KeyListener
import android.widget.EditText
import app.spans.GlyphMatch
import app.spans.GlyphRegistry
import app.spans.GlyphSpan
import app.support.InputFilterHolder
import kotlin.concurrent.withLock

/** Marks the registry's glyphs in an EditText while enabled. */
class EditTextWatcher(val editText: EditText) : TextWatcher {
    /**
     * When false, edits are ignored entirely, including registration for the load.
     */
    var enabled = true
    var initCallback: Any? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!enabled) return
        val registry = GlyphRegistry.get()
        // While the registry loads, its finishLoading runs initCallback, which marks this text.
        registry.lock.writeLock().withLock {
            if (registry.loadState() == GlyphRegistry.LOADING) {
                // Reusing the stored Runnable keeps a burst of edits during loading from queuing
                // one rescan per keystroke; the next line stops a second copy from entering the
                // list.
                val callback = initCallback ?: Runnable { processText(editText, GlyphRegistry.LOADED) }.also { initCallback = it }
                if (callback !in registry.callbacks) registry.callbacks += callback
            }
        }
        // This runs even while the registry is loading; processText then returns at once, and the
        // registered callback does the scan later with LOADED.
        processText(editText, registry.loadState())
    }

    companion object {
        /** Once the registry has loaded, every glyph in the text that no span covers yet gets one through onMatch. */
        @JvmStatic
        fun processText(editText: EditText, loadState: Int) {
            if (loadState != GlyphRegistry.LOADED) return
            val text = editText.text ?: return
            val callback = InputFilterHolder(2, null, GlyphRegistry.get())
            for (glyph in GlyphRegistry.get().glyphs) {
                var i = text.indexOf(glyph)
                // An empty glyph is skipped, because indexOf would keep returning the same index
                // and end would never move.
                while (glyph.isNotEmpty() && i >= 0) {
                    val end = i + glyph.length
                    // A match counts as already marked only when a single GlyphSpan covers all of
                    // it. A span at 2..4 does not stop a match at 3..5 from reaching onMatch.
                    if (text.getSpans(i, end, GlyphSpan::class.java).none { text.getSpanStart(it) <= i && text.getSpanEnd(it) >= end })
                        callback.onMatch(text, i, end, GlyphMatch(0))
                    // Searching again from end skips overlapping occurrences: glyph "aa" in "aaaa"
                    // is found at 0 and 2, not at 1.
                    i = text.indexOf(glyph, end)
                }
            }
        }
    }
}

/** The Editable.Factory that every wrapped EditText shares. */
class WatcherEditableFactory : Editable.Factory() {
    /**
     * A null source gives an empty builder, and each call returns a new builder.
     */
    override fun newEditable(source: CharSequence?): Editable = SpannableStringBuilder(source ?: "")

    companion object {
        @Volatile var instance: WatcherEditableFactory? = null
        val lock = Any()
        var watcherClass: Class<*>? = null
    }
}

/** A key listener handed on unchanged, marked as already wrapped. */
class WrappedKeyListener(val inner: KeyListener) : KeyListener by inner
