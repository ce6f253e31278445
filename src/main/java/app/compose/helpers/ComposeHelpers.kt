/*
 * Collects small top-level helpers that wrap Compose and Android platform calls, fill or return
 * StringBuilder text, and mix numbers into Int hash values. The file-level suppressions let these
 * functions reach Compose members that are not public and expose their types in public signatures.
 * Each function stands alone and shares no state. The only required order is inside individual
 * functions, such as the updater setup or restoring the canvas before resizing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.compose.helpers

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.AnchoredDragScope
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.TransformScope
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.layout.FlowLineMeasurePolicy
import androidx.compose.foundation.layout.RowColumnParentData
import androidx.compose.foundation.text.input.internal.selection.TextFieldPreparedSelection
import androidx.compose.foundation.text.selection.BaseTextPreparedSelection
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.runtime.snapshots.unsupported
import androidx.compose.runtime.throwIllegalStateException
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.internal.throwIllegalStateExceptionForNullCheck
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import java.util.concurrent.ExecutorService

import concurrency.ExecutorHelper

import markers.UnreachableMarker

// Releases any of the supported closeable platform types; anything else is rejected.
fun AutoCloseable.closeResource() {
    when (this) {
        is AutoCloseable -> close();
        is ExecutorService -> ExecutorHelper.closeExecutor(this);
        is TypedArray -> this.recycle();
        is MediaMetadataRetriever -> this.release();
        is MediaDrm -> this.release();
        is DrmManagerClient -> this.release();
        is ContentProviderClient -> this.release();
        else -> throw IllegalArgumentException();
    }
}

/**
 * Appends prefix then suffix, then passes the builder's whole contents to
 * throwIllegalStateException, so any text already in the builder becomes part of the message.
 */
fun StringBuilder.appendAndThrow(prefix: String, suffix: String) {
    append(prefix)
    append(suffix);
    throwIllegalStateException(toString());
}

/**
 * Appends the values in parameter order, with the Int written as decimal digits; for example, "a",
 * "b", 3, "c" gives "ab3c".
 */
fun StringBuilder.appendAll(first: String, second: String, third: Int, fourth: String) {
    append(first)
    append(second);
    append(third);
    append(fourth);
}

/**
 * Adds seed to the Dp's hash, then multiplies by factor with Int wraparound; for example, value
 * 0f, seed 1 and factor 31 give (0 + 1) * 31 = 31 when the Dp hash of 0f is 0.
 */
fun combineDpHash(seed: Int, factor: Int, value: Float): Int {
    return (Dp(value).hashCode() + seed) * factor;
}

/**
 * Runs the block under a scroll with Default priority unless a caller passes another priority.
 */
suspend fun ScrollableState.scrollDefault(scrollPriority: MutatePriority = MutatePriority.Default, block: suspend ScrollScope.() -> Unit) = scroll(scrollPriority, block)

suspend fun TransformableState.transformDefault(scrollPriority: MutatePriority = MutatePriority.Default, block: suspend TransformScope.() -> Unit) = transform(scrollPriority, block)

/**
 * The defaults are the identity values, so a call with no arguments applies no zoom, pan or
 * rotation.
 */
fun TransformScope.transformByDefault(scale: Float = 1.0f, offset: Offset = Offset.Zero, rotation: Float = 0.0f) = transformBy(scale, offset, rotation)

/**
 * Returns whatever the predicate says about this element.
 */
fun Modifier.Element.testElement(predicate: (Modifier.Element) -> Boolean): Boolean {
    return predicate.invoke(this);
}

fun Modifier.Element.checkElement(predicate: (Modifier.Element) -> Boolean): Boolean {
    return predicate.invoke(this);
}

/**
 * Per-child parent data alignment wins over the policy's own alignment. The alignment receives the
 * leftover cross space, so a 100 px space with a 40 px child passes 60. Horizontal flows pass Ltr
 * instead of the real layout direction.
 */
fun FlowLineMeasurePolicy.alignCrossAxis(placeable: Placeable, rowColumnParentData: RowColumnParentData?, crossAxisSpace: Int, layoutDirection: LayoutDirection, lineHeight: Int): Int {
    val alignment = rowColumnParentData?.crossAxisAlignment ?: crossAxisAlignment
    return alignment.align(
        crossAxisSpace - placeable.crossAxisSize(),
        if (isHorizontal) LayoutDirection.Ltr else layoutDirection,
        placeable,
        lineHeight
    );
}

/**
 * The millisecond sum is scaled by 1,000,000 as a Long; for example, a delay of 100 and a duration
 * of 300 give 400,000,000 ns.
 */
fun VectorizedDurationBasedAnimationSpec<*>.totalDurationNanos(): Long {
    return (delayMillis + durationMillis) * 1000000L;
}

/**
 * The comparison is inclusive, so a play time equal to the duration counts as finished.
 */
fun Animation<*, *>.isFinished(playTimeNanos: Long): Boolean {
    return playTimeNanos >= durationNanos;
}

/**
 * Uses equals on both states, so two null states match each other.
 */
fun Transition.Segment<*>.matchesSegment(initialState: Any?, targetState: Any?): Boolean {
    return initialState == this.initialState && targetState == this.targetState;
}

/**
 * Intersect is the default, so the clip can only shrink the current drawable area.
 */
fun Canvas.clipPathDefault(path: Path, clipOp: ClipOp = ClipOp.Intersect) = clipPath(path, clipOp)

fun Canvas.clipRectFloats(left: Float, top: Float, right: Float, bottom: Float, clipOp: ClipOp = ClipOp.Intersect) = clipRect(left, top, right, bottom, clipOp)

fun Canvas.clipRectBounds(rect: Rect, clipOp: ClipOp = ClipOp.Intersect) = clipRect(rect, clipOp)

/**
 * Passes 0 as the last known velocity along with the target position.
 */
fun AnchoredDragScope.dragToPosition(position: Float) = dragTo(position, 0f)

/**
 * Multiplies, adds the offset, then scales; for example, 2f with 3f, 1f and 0.5f gives (6 + 1) *
 * 0.5 = 3.5.
 */
fun Float.scaleAndOffset(second: Float, offset: Float, scale: Float): Float {
    return (this * second + offset) * scale;
}

/**
 * Uses the raw IEEE bits, so 0f and -0f give different results; with value 0f, seed 5 and factor
 * 31 the result is 155.
 */
fun combineFloatHash(seed: Int, factor: Int, value: Float): Int {
    return (value.toBits() + seed) * factor;
}

/**
 * Resets the cached x on this selection's state but returns the text length of the other
 * selection.
 */
fun TextFieldPreparedSelection.resetAndGetLength(other: TextFieldPreparedSelection): Int {
    textPreparedSelectionState.resetCachedX();
    return other.text.length;
}

fun BaseTextPreparedSelection<*>.resetAndGetTextLength(): Int {
    state.resetCachedX();
    return this.text.length;
}

/**
 * Writes the Dp under the name into the given sequence, but returns info's property sequence,
 * which may be a different object.
 */
fun addDpProperty(dpValue: Float, sequence: ValueElementSequence, name: String, info: InspectorInfo): ValueElementSequence {
    sequence.set(name, Dp(dpValue));
    return info.properties;
}

fun addBooleanProperty(boolValue: Boolean, sequence: ValueElementSequence, name: String, info: InspectorInfo): ValueElementSequence {
    sequence.set(name, boolValue);
    return info.properties;
}

/**
 * Sets the measure policy through the first composer's updater and then the resolved locals
 * through the second. The caller gets back the composite key hash setter and applies it itself.
 */
fun ComposeUiNode.Companion.initNodeUpdater(composer: Composer, measurePolicy: MeasurePolicy, composer2: Composer, compositionLocalMap: CompositionLocalMap): ComposeUiNode.(Int) -> Unit {
    Updater<ComposeUiNode>(composer).set(measurePolicy, SetMeasurePolicy);
    Updater<ComposeUiNode>(composer2).set(compositionLocalMap, SetResolvedCompositionLocals);
    return SetCompositeKeyHash;
}

/**
 * A marker is built and returned only if unsupported() returns normally.
 */
fun createEmptyState(): UnreachableMarker {
    unsupported();
    return UnreachableMarker();
}

/**
 * A marker is built only if the null-check helper returns normally.
 */
fun createNonNullState(exceptionMessageOnNullCheck: String): UnreachableMarker {
    throwIllegalStateExceptionForNullCheck(exceptionMessageOnNullCheck);
    return UnreachableMarker();
}

/**
 * For example, "ab" with 5 and 'x' gives "ab5x".
 */
fun String.concatWithChar(second: Int, suffix: Char): String {
    return StringBuilder(this).append(second).append(suffix).toString();
}

/**
 * The Int first goes before the middle string, so "a" with "-", 1 and 2 gives "a1-2".
 */
fun String.concatWithNumbers(second: String, first: Int, last: Int): String {
    return StringBuilder(this).append(first).append(second).append(last).toString();
}

/**
 * Returns the builder's entire contents, not only the text appended here.
 */
fun StringBuilder.appendFloatChar(other: Float, suffix: Char): String {
    append(other)
    append(suffix);
    return toString();
}

/**
 * Returns the builder rather than a String, so callers can keep appending.
 */
fun String.startBuilder(second: Int, middle: String, last: Int, suffix: String): StringBuilder {
    return StringBuilder(this).append(second).append(middle).append(last).append(suffix);
}

/**
 * Appends the Dp's own toString text rather than the bare float.
 */
fun Float.appendDp(stringBuilder: StringBuilder, str: String) {
    stringBuilder.append(Dp(this).toString());
    stringBuilder.append(str);
}

/**
 * Stores the receiver Int as the remembered value first, then has the composer's applier run the
 * block with value.
 */
fun <T> Int.rememberAndApply(composer: Composer, value: Int, block: T.(Int) -> Unit) {
    composer.updateRememberedValue(this);
    composer.apply(value, block);
}

/**
 * Pops one canvas save level before resizing, so the caller must have saved the canvas earlier;
 * the size is unpacked from the Long.
 */
fun DrawContext.restoreAndSetSize(packedSize: Long) {
    canvas.restore();
    size = Size(packedSize);
}
