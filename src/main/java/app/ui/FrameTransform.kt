/*
 * A single-method interface that supplies the key TrackingCollector compares.
 */
package app.ui

/** Gives the key that a tracked value is compared by. */
fun interface FrameTransform {
    fun key(value: Any?): Any?
}
