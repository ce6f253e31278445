/*
 * Robolectric unit tests for helper classes: sequence and array iteration, Compose utilities,
 * back-press dispatch, view and view-model lookups, glyph spans in an EditText, font loading,
 * stream collectors, colour stops, card padding and capture sizes. Several classes take a small
 * integer that selects their behaviour, so each case pins what one value does. Callbacks posted to
 * the main looper are checked only after ShadowLooper idles it.
 */
package app.support

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.compose.animation.core.VectorizedTweenSpec
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import app.compose.helpers.appendAndThrow
import app.compose.helpers.closeResource
import app.compose.helpers.concatWithNumbers
import app.compose.helpers.createEmptyState
import app.compose.helpers.scaleAndOffset
import app.compose.helpers.totalDurationNanos
import app.drawable.AnimatedStateDrawable
import app.spans.GlyphMatch
import app.spans.GlyphRegistry
import app.spans.GlyphSpan
import app.spans.SpanText
import app.stream.ValueCollector
import app.stream.ValueStream
import app.streamops.AbortStreamException
import app.streamops.StreamSource
import app.fonts.TypefaceResult
import app.textwatch.WrappedKeyListener
import app.ui.CaptureQuality
import app.ui.CaptureSettings
import app.ui.CaptureSpeed
import app.ui.ColorOrder
import app.ui.ColorSetting
import app.ui.DelayedTask
import app.ui.FrameTransform
import app.ui.SegmentRect
import app.util.sequence.ArrayIterable
import app.util.sequence.MappedSequence
import app.view.lookup.ViewLookupFunction
import com.example.g4neolight.MainActivity
import geometry.RectPair
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import text.FirstMatchFinder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sequencesWalkTheirSourceByKind() {
        // Value 0 filters the list by the predicate, keeping 2 and 4.
        assertEquals(listOf(2, 4), MappedSequence(0, { (it as Int) % 2 == 0 }, listOf(1, 2, 3, 4)).toList())
        // Value 1 unfolds from the seed: 1, 2, 4, 8; then 8 fails takeIf, the lambda returns null
        // and the sequence ends.
        assertEquals(listOf(1, 2, 4, 8), MappedSequence(1, { (it as Int).takeIf { it < 8 }?.times(2) }, 1).toList())
        assertEquals(listOf(10, 20), MappedSequence(sequenceOf<Any?>(1, 2)) { (it as Int) * 10 }.toList())
        val pieces = MappedSequence("a,b;;c", FirstMatchFinder(listOf(",", ";")))
        // The empty piece comes from ";;", where one match ends exactly where the next begins.
        assertEquals(listOf("a", "b", "", "c"), pieces.toList())
        // An empty separator matches before every character and at the end; MatchIterator moves
        // the search on by one so it never loops on the same spot.
        assertEquals(listOf("", "a", "b", ""), MappedSequence("ab", FirstMatchFinder(listOf(""))).toList())
        // ArrayIterable with 0 walks a sequence; 1 to 5 walk Object, int, long, float and double
        // arrays, null elements included.
        assertEquals(listOf("a", "b", "", "c"), ArrayIterable(pieces, 0).toList())
        assertEquals(listOf("x", null), ArrayIterable(arrayOf("x", null), 1).toList())
        assertEquals(listOf(1, 2), ArrayIterable(intArrayOf(1, 2), 2).toList())
        assertEquals(listOf(3L), ArrayIterable(longArrayOf(3), 3).toList())
        assertEquals(listOf(0.5f), ArrayIterable(floatArrayOf(0.5f), 4).toList())
        assertEquals(listOf(1.5), ArrayIterable(doubleArrayOf(1.5), 5).toList())
        // The number must match the array type; reading an IntArray as a long array throws
        // ClassCastException.
        assertThrows(ClassCastException::class.java) { ArrayIterable(intArrayOf(1), 3).iterator() }
    }

    @Test
    fun composeHelpersWorkOnTheServedComposeTypes() {
        assertEquals(3.5f, 2f.scaleAndOffset(3f, 1f, 0.5f))
        assertEquals("a1-2", "a".concatWithNumbers("-", 1, 2))
        // A duration of 200 ms plus a delay of 300 ms is 500 ms, reported in nanoseconds.
        assertEquals(500_000_000L, VectorizedTweenSpec<androidx.compose.animation.core.AnimationVector1D>(200, 300).totalDurationNanos())
        var closed = 0
        AutoCloseable { closed++ }.closeResource()
        assertEquals(1, closed)
        assertEquals("ab", assertThrows(IllegalStateException::class.java) { StringBuilder().appendAndThrow("a", "b") }.message)
        assertThrows(UnsupportedOperationException::class.java) { createEmptyState() }
    }

    @Test
    fun backPressesReachTheNewestEntryThenTheActivity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val owner = LedOwner(LedSyncTask(activity, 0))
        val handled = mutableListOf<String>()
        val first = owner.addCallback(RegisteredObserverList { handled += "first" })
        val second = owner.addCallback(RegisteredObserverList { handled += "second" })
        ResetStackStep(owner, 0).invoke()
        BackStackStep(owner, 0).invoke(BackEvent())
        // After BackStackStep the owner's current entry is the newest one on backStack;
        // ResetStackStep with 1 then clears it.
        assertSame(owner.backStack.last(), owner.current)
        ResetStackStep(owner, 1).invoke()
        assertNull(owner.current)
        second.cancel()
        second.cancel()
        ResetStackStep(owner, 2).invoke()
        // Presses go to the newest registered callback first: second handled before first, and
        // after second was cancelled, first took over.
        assertEquals(listOf("second", "first"), handled)
        assertTrue(owner.hasCallbacks)
        first.cancel()
        assertEquals(false, owner.hasCallbacks)
        ResetStackStep(owner, 0).invoke()
        // With no callbacks left the press falls through to the activity, which finishes.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lookupsFindTheViewModelParentAndOwner() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val model = ResetStackStep(activity, 3).invoke()
        // The model is the one stored under the saved-state view-model key, and a second call
        // returns that same instance.
        assertSame(model, activity.viewModelStore["androidx.lifecycle.internal.SavedStateHandlesVM"])
        assertSame(model, ResetStackStep(activity, 3).invoke())
        val child = View(app)
        val parent = FrameLayout(app).apply { addView(child) }
        assertSame(parent, ViewLookupFunction.parentFinder(child))
        assertNull(ViewLookupFunction.parentFinder(activity.window.decorView))
        assertSame(activity, ViewLookupFunction.savedStateOwnerFinder(activity.window.decorView))
        // A detached child reaches no saved-state owner, while the decor view resolves to the
        // activity.
        assertNull(ViewLookupFunction.savedStateOwnerFinder(child))
    }

    @Test
    fun glyphHelperWrapsKeysAndMarksGlyphs() {
        val edit = EditText(app)
        val helper = InputFilterHolder(edit, 0)
        assertNull(helper.wrapKeyListener(null))
        val digits = DigitsKeyListener.getInstance("0123")
        // DigitsKeyListener comes back unwrapped, and an already wrapped listener is not wrapped
        // twice.
        assertSame(digits, helper.wrapKeyListener(digits))
        val wrapped = helper.wrapKeyListener(TextKeyListener.getInstance())
        assertTrue(wrapped is WrappedKeyListener)
        assertSame(wrapped, helper.wrapKeyListener(wrapped))
        val registry = GlyphRegistry.get()
        registry.glyphs += "☺"
        registry.state = GlyphRegistry.LOADED
        val starts = { edit.text.getSpans(0, edit.length(), GlyphSpan::class.java).map { edit.text.getSpanStart(it) }.sorted() }
        // While disabled no span is added; enabling rescans the current text and marks both ☺, at
        // 1 and 3.
        helper.setEnabled(false)
        edit.setText("a☺b☺")
        assertEquals(listOf<Int>(), starts())
        helper.setEnabled(true)
        assertEquals(listOf(1, 3), starts())
        edit.text.append("c")
        edit.text.insert(0, "d")
        // Spans move with the text: prepending "d" shifts them from 1, 3 to 2, 4, while appending
        // "c" changes nothing.
        assertEquals(listOf(2, 4), starts())
        registry.state = GlyphRegistry.LOADING
        edit.setText("☺x☺")
        edit.text.append("y")
        assertEquals(listOf<Int>(), starts())
        // While the registry is LOADING, text is left unmarked and two edits register only one
        // load callback.
        assertEquals(1, registry.callbacks.size)
        registry.finishLoading()
        // finishLoading runs that callback, which marks the current text "☺x☺y" at 0 and 2.
        assertEquals(listOf(0, 2), starts())
        val scan = InputFilterHolder(2, null, registry)
        scan.onMatch("xy", 0, 1, GlyphMatch(4))
        // GlyphMatch(4) produces no result, while GlyphMatch(0) yields a SpanText whose single
        // GlyphSpan is exclusive at both ends.
        assertNull(scan.result())
        scan.onMatch("xy", 0, 1, GlyphMatch(0))
        val spans = (scan.result() as SpanText).text
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spans.getSpanFlags(spans.getSpans(0, 2, GlyphSpan::class.java).single()))
    }

    @Test
    fun fontLoadingReportsFailureAndTypefacesGoThroughTheHandler() {
        var failure: Throwable? = null
        val callback = object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) {}
            override fun onFailed(throwable: Throwable?) { failure = throwable }
        }
        val executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        DelayedTask(ValueHolder().apply { value = app }, callback, executor, 1).run()
        // DelayedTask reports the missing provider through onFailed and leaves the executor shut
        // down.
        assertEquals("EmojiCompat font provider not available on this device.", failure?.message)
        assertTrue(executor.isShutdown)
        val got = mutableListOf<Any>()
        val fonts = ValueHolder().apply {
            value = object : FontsContractCompat.FontRequestCallback() {
                override fun onTypefaceRetrieved(typeface: Typeface) { got += typeface }
                override fun onTypefaceRequestFailed(reason: Int) { got += reason }
            }
        }
        val delivery = InputFilterHolder(3, fonts, Handler(Looper.getMainLooper()))
        delivery.applyTypefaceResult(TypefaceResult(Typeface.DEFAULT, 0))
        delivery.applyTypefaceResult(TypefaceResult(null, -3))
        // Both results are posted to the main-looper Handler, so nothing arrives until the looper
        // idles.
        assertEquals(0, got.size)
        ShadowLooper.idleMainLooper()
        // A Typeface result goes to onTypefaceRetrieved and a null one to onTypefaceRequestFailed
        // with its code, in posting order.
        assertEquals(listOf(Typeface.DEFAULT, -3), got)
    }

    private class Values(vararg val items: Int) : StreamSource {
        override suspend fun collect(collector: ValueCollector) = items.forEach { collector.emit(it) }
    }

    @Test
    fun collectorsFilterAndTrack() = runBlocking {
        val out = mutableListOf<Any?>()
        val below3: suspend (Any?) -> Boolean = { (it as Int) < 3 }
        InputFilterHolder(0, Values(1, 2, 3, 1), below3).collect { out += it }
        // The predicate ends collection at its first failure: 3 stops it, so the final 1 is never
        // seen.
        assertEquals(listOf<Any?>(1, 2), out)
        out.clear()
        InputFilterHolder(5, Values(1, 1, 2, 2, 1), FrameTransform { it }).collect { out += it }
        // Value 5 drops repeats of the previous value: 1, 1, 2, 2, 1 becomes 1, 2, 1.
        assertEquals(listOf<Any?>(1, 2, 1), out)
        val foreign = object : ValueStream {
            override suspend fun collect(collector: ValueCollector) = throw AbortStreamException(this)
        }
        // An AbortStreamException raised by the upstream itself reaches the caller.
        assertThrows(AbortStreamException::class.java) { runBlocking { InputFilterHolder(0, foreign, below3).collect { } } }
        // Makes runBlocking return Unit, so the test method is void as JUnit requires.
        Unit
    }

    @Test
    fun stopsPaddingTicksAndValueTypes() {
        val two = InputFilterHolder(Color.RED, Color.BLUE)
        assertEquals(listOf(Color.RED, Color.BLUE), (two.first as IntArray).toList())
        // Without stops, three colours get even stops at 0, 0.5 and 1.
        assertEquals(listOf(0f, 0.5f, 1f), (InputFilterHolder(1, 2, 3).second as FloatArray).toList())
        // Extra stops are dropped, but fewer stops than colours throw IndexOutOfBoundsException.
        assertEquals(listOf(0.2f), (InputFilterHolder(arrayListOf(7), arrayListOf(0.2f, 0.9f)).second as FloatArray).toList())
        assertThrows(IndexOutOfBoundsException::class.java) { InputFilterHolder(arrayListOf(1, 2), arrayListOf(0f)) }
        val card = CardView(app)
        InputFilterHolder(card).setContentPadding(4, 5, 6, 7)
        assertEquals(listOf(4, 5, 6, 7), listOf(card.contentPaddingLeft, card.contentPaddingTop, card.contentPaddingRight, card.contentPaddingBottom))
        assertEquals(4, card.paddingLeft)
        val drawable = AnimatedStateDrawable(intArrayOf(Color.RED, Color.GREEN))
        LedSyncTask(drawable, 1).run()
        LedSyncTask(drawable, 1).run()
        // Each run advances the drawable one colour and wraps, so two colours go 0, 1, 0.
        assertEquals(0, drawable.frame)
        assertEquals(RectPair(Rect(0, 0, 1, 1), Rect(1, 1, 2, 2)), RectPair(Rect(0, 0, 1, 1), Rect(1, 1, 2, 2)))
        assertNotEquals(RectPair(Rect(0, 0, 1, 1), Rect(1, 1, 2, 2)), RectPair(Rect(1, 1, 2, 2), Rect(0, 0, 1, 1)))
        assertEquals(SegmentRect(1, 2, 3, 4), SegmentRect(1, 2, 3, 4))
        // SegmentRect equality uses every field in order, so swapping the last two values makes it
        // differ.
        assertNotEquals(SegmentRect(1, 2, 3, 4), SegmentRect(1, 2, 4, 3))
        // 120 cm gives 72 px, and 0 cm still gives 1 px, never 0.
        assertEquals(listOf(72, 1), listOf(CaptureSettings.cmToPx(120), CaptureSettings.cmToPx(0)))
        // Across the ColorSetting entries, 100 x 50 cm gives 60, 120 and 180 px: 30 per short side
        // and 60 per long side, for two, three and four sides.
        assertEquals(listOf(60, 120, 180), ColorSetting.entries.map {
            CaptureSettings(100, 50, 0, 0, CaptureQuality.LOW, it, ColorOrder.RGB, CaptureSpeed.FAST).sideSpanPx()
        })
    }
}
