package app.ui

import app.protocol.EffectMode
import com.example.g4neolight.MainActivity
import kotlin.concurrent.withLock

// Coroutine bodies launched from MainActivity.

suspend fun  MainActivity.suspendRestart(): Unit = applyLedMode()

suspend fun MainActivity.suspendConnectLed(): Unit = connectLed()

/** Stops streaming, sends the idle effect if the device is open and resets the device state. */
suspend fun MainActivity.suspendDisconnectLed(): Unit {
    val dev = ledDevice
    dev.streaming = false
    // Interrupts the worker, then waits at most 500 ms. An interrupt during the wait is ignored so
    // cleanup still runs.
    dev.callback?.interrupt()
    try {
        dev.callback?.join(500)
    } catch (ignored: InterruptedException) {
    }
    dev.callback = null
    if (dev.opened) {
        try {
            // Sent only while open. A failure is ignored so the state below is still reset.
            dev.sendEffect(EffectMode.IDLE, 50, 10, 0, 0, 0)
        } catch (ignored: Exception) {
        }
    }
    dev.opened = false
    dev.sequence = 0
    dev.mode = EffectMode.IDLE
    // The transport is closed under the device lock.
    dev.lock.withLock {
        dev.transport.close()
    }
    return
}
