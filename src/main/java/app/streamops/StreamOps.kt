package app.streamops

import app.stream.ValueStream
import kotlinx.coroutines.CancellationException

/** A stream that is tracked through a FrameTransform. */
interface StreamSource : ValueStream

/** Ends a collection early; owner is the collector that raised it. */
class AbortStreamException(val owner: Any) : CancellationException("Stream was aborted")
