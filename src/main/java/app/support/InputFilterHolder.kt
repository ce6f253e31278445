/*
 * Keeps per-kind state in two untyped slots, and each method casts them to what its kind stored,
 * so a method called on the wrong kind throws. The EditText constructor wires a text watcher and a
 * shared editable factory, which setEnabled reaches through a nested kind-10 holder. The other
 * methods build spanned text from glyph matches, detach observer entries, adapt streams, forward
 * typeface results to a Handler and pad a CardView.
 */
package app.support

import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.widget.EditText
import androidx.cardview.widget.CardView
import app.checks.Checks
import app.fonts.FontFailureTask
import app.fonts.TypefaceResult
import app.spans.GlyphMatch
import app.spans.GlyphRegistry
import app.spans.GlyphSpan
import app.spans.MatchCallback
import app.spans.SpanText
import app.stream.PredicateCollector
import app.stream.TrackingCollector
import app.stream.ValueCollector
import app.stream.ValueStream
import app.streamops.AbortStreamException
import app.streamops.StreamSource
import app.tasks.CallbackTask
import app.textwatch.EditTextWatcher
import app.textwatch.WatcherEditableFactory
import app.textwatch.WrappedKeyListener
import app.ui.FrameTransform
import kotlin.jvm.internal.Ref

// kind selects which role an instance plays; first and second hold that role's state
class InputFilterHolder(
    val kind: Int,
    var first: Any?,
    var second: Any?,
) : ValueStream, MatchCallback {
    constructor() : this(kind = 4, first = null, second = null)

    constructor(editText: EditText, kind: Int) : this(kind, null, null) {
        // Kind 10 owns the watcher directly; other kinds hold a nested kind-10 holder in ValueHolder.value.
        if (kind == 10) {
            first = editText
            val watcher = EditTextWatcher(editText)
            second = watcher
            editText.addTextChangedListener(watcher)
            // Double-checked: the unlocked test skips the lock once the factory exists, and the
            // test inside the lock stops two threads from each building one, so every watched
            // EditText shares one factory.
            if (WatcherEditableFactory.instance == null) {
                synchronized(WatcherEditableFactory.lock) {
                    if (WatcherEditableFactory.instance == null) {
                        val factory = WatcherEditableFactory()
                        try {
                            // The lookup passes initialize=false, so the class is found without
                            // running its static initializer; a failure leaves watcherClass unset
                            // by this call.
                            WatcherEditableFactory.watcherClass = Class.forName(
                                "android.text.DynamicLayout\$ChangeWatcher", false,
                                WatcherEditableFactory::class.java.classLoader
                            )
                        } catch (e: Throwable) {
                            // the watcher class is optional
                        }
                        WatcherEditableFactory.instance = factory
                    }
                }
            }
            editText.setEditableFactory(WatcherEditableFactory.instance)
        } else {
            first = editText
            // The nested holder is built with kind 10, so it runs the branch above and owns the
            // watcher that setEnabled later reads from its second slot.
            second = ValueHolder().also { h -> h.value = InputFilterHolder(editText, 10) }
        }
    }

    /**
     * Both lists are copied into arrays sized by rect, so p needs at least rect.size entries or
     * indexing throws, and any extra entries in p are dropped. For rect [r0, r1] and p [0.0, 1.0,
     * 0.7], the arrays hold two ints and the floats 0.0 and 1.0.
     */
    constructor(rect: ArrayList<Int>, p: ArrayList<Float>) : this(
        kind = 1,
        first = IntArray(rect.size) { rect[it] },
        second = FloatArray(rect.size) { p[it] },
    )

    constructor(startColor: Int, endColor: Int) : this(1, intArrayOf(startColor, endColor), floatArrayOf(0.0f, 1.0f))

    constructor(startColor: Int, centerColor: Int, endColor: Int) : this(1, intArrayOf(startColor, centerColor, endColor), floatArrayOf(0.0f, 0.5f, 1.0f))

    /**
     * Kind 0 stores the entry in first and its LedOwner in second, which is the layout cancel()
     * reads.
     */
    constructor(dispatcher: LedOwner, entry: RegisteredObserverList) : this(kind = 0, first = entry, second = dispatcher)

    constructor(card: CardView) : this(kind = 8, first = null, second = card)

    override fun result(): Any? = first as SpanText?

    override fun onMatch(text: CharSequence, start: Int, end: Int, match: GlyphMatch): Boolean {
        if ((match.flags and 4) > 0) {
            return true
        }
        // The wrapper is made once and reused, so all spans from one pass land on the same text; a
        // Spannable input is wrapped as is, and other text is copied.
        if (first == null) {
            first = SpanText(if (text is Spannable) text else SpannableString(text))
        }
        second as GlyphRegistry
        // Exclusive at both ends, so text typed at either edge stays outside the span.
        val span = GlyphSpan(match)
        (first as SpanText).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * The entry leaves the back stack and stops being current before its callback runs, and the
     * callback is cleared afterwards, so a second cancel() finds no callback to run.
     */
    fun cancel() {
        val dispatcher = second as LedOwner
        val stack = dispatcher.backStack
        val entry: ObserverList = first as RegisteredObserverList
        stack.remove(entry)
        if (dispatcher.current == entry) {
            dispatcher.current = null
        }
        entry.observers.remove(this)
        entry.callback?.invoke()
        entry.callback = null
    }

    /**
     * Number key listeners, already-wrapped listeners and null pass through unchanged; any other
     * listener is wrapped once.
     */
    fun wrapKeyListener(keyListener: KeyListener?): KeyListener? {
        if (keyListener is NumberKeyListener) return keyListener
        (second as ValueHolder).value as InputFilterHolder
        return when {
            keyListener is WrappedKeyListener -> keyListener
            keyListener == null -> null
            keyListener is NumberKeyListener -> keyListener
            else -> WrappedKeyListener(keyListener)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: ValueCollector) {
        when (kind) {
            // Kind 5 gives the source a tracking collector with a fresh reference cell, so no
            // tracked value carries over from an earlier collect.
            5 -> (first as StreamSource).collect(TrackingCollector(Ref.ObjectRef<Any?>(), collector, second as FrameTransform))
            else -> {
                // Every other kind treats first as the upstream stream and second as the
                // two-argument function that the predicate collector applies.
                val inner = PredicateCollector(1, second as Function2<Any?, Any?, Any?>, collector)
                try {
                    (first as ValueStream).collect(inner)
                } catch (e: AbortStreamException) {
                    // only the abort raised by this collector ends collection quietly
                    if (e.owner !== inner) throw e
                }
            }
        }
    }

    fun applyTypefaceResult(result: TypefaceResult) {
        val handler = second as Handler
        val holder = first as ValueHolder
        val status = result.status
        // Only status 0 posts a CallbackTask carrying the typeface; any other status posts a
        // FontFailureTask with that status, so either way the holder is reached on the handler's
        // thread.
        if (status == 0) {
            val tf = result.typeface
            handler.post(CallbackTask(1, holder, tf))
        } else {
            handler.post(FontFailureTask(holder, status))
        }
    }

    fun setEnabled(enabled: Boolean) {
        val watcher = ((second as ValueHolder).value as InputFilterHolder).second as EditTextWatcher
        // Nothing happens when the state already matches. A real change first unregisters the
        // watcher's init callback from the registry under its write lock, so code holding the read
        // lock never sees the list mid-change.
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                val registry = GlyphRegistry.get()
                val callback = watcher.initCallback
                Checks.requireNonNull(callback, "initCallback cannot be null")
                val lock = registry.lock
                lock.writeLock().lock()
                try {
                    registry.callbacks.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }
            watcher.enabled = enabled
            // Turning on reprocesses the current text with the registry's present load state;
            // turning off leaves existing text as it is.
            if (enabled) {
                EditTextWatcher.processText(watcher.editText, GlyphRegistry.get().loadState())
            }
        }
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val card = second as CardView
        // The card stores the padding and applies it with its shadow padding added per side.
        card.setContentPadding(left, top, right, bottom)
    }
}
