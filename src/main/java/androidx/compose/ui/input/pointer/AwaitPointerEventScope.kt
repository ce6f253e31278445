/*
 * Defines the scope in which pointer-input code suspends to wait for events. It exposes the touch
 * area size, the extra touch padding and the view configuration, and it holds the latest event and
 * a call that suspends for the next one in a chosen pass.
 */
package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

interface AwaitPointerEventScope : Density {

    val extendedTouchPadding: Size
        get() = Size.Zero

    val size: IntSize

    val viewConfiguration: ViewConfiguration

    val currentEvent: PointerEvent

    suspend fun awaitPointerEvent(pass: PointerEventPass = PointerEventPass.Main): PointerEvent

    suspend fun <T> withTimeout(timeMillis: Long, block: suspend AwaitPointerEventScope.() -> T): T = block()

    suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend AwaitPointerEventScope.() -> T): T? = block()
}
