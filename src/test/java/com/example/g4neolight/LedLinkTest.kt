/*
 * Robolectric tests of the USB link to the strip: permission handling, the handshake and mode
 * command, the toast for each connect failure, ACK byte mapping, retries on silence and the
 * keep-alive after brightness steps. The attached fake strip records each command it receives as
 * text, ending with its ACK when it answers. It can refuse permission, fail to open, stay silent
 * or report busy.
 */
package com.example.g4neolight

import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.MotionEvent
import android.view.View
import app.protocol.Acknowledged
import app.protocol.Busy
import app.protocol.Declined
import app.protocol.EffectMode
import app.protocol.Interrupted
import app.protocol.IoError
import app.protocol.LedController
import app.protocol.NoReply
import app.protocol.UsbSerialTransport
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ExecutorService
import kotlin.coroutines.ContinuationInterceptor

@RunWith(RobolectricTestRunner::class)
class LedLinkTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun answerPermission(granted: Boolean) = app.sendBroadcast(
        Intent(UsbSerialTransport.PERMISSION_ACTION).setPackage(app.packageName).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))

    @Test
    fun connectsAfterPermissionSendsModeAndSaysIdleOnExit() {
        val strip = attachStrip(app, granted = false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        assertTrue(waitFor { a.ledDevice.transport.permissionReceiver != null })
        answerPermission(true)
        assertTrue(waitFor { strip.lastReceived() == "effect STREAM level 123 speed 50 -> A" })
        // The handshake comes first, then the stream mode command.
        assertEquals(listOf("handshake", "effect STREAM level 123 speed 50 -> A"), strip.received)
        // The device's command sequence starts at the token from the handshake answer.
        assertEquals(strip.token, a.ledDevice.sequence)
        assertTrue(waitFor { a.ledDevice.streaming })
        controller.destroy()
        // Destroying the activity sends a final IDLE command, which is acknowledged, then closes
        // the port, drops the callback and shuts down the scope's executor.
        assertEquals("effect IDLE level 3 speed 10 -> A", strip.lastReceived())
        assertFalse(strip.open)
        assertNull(a.ledDevice.callback)
        assertTrue(((a.scope.coroutineContext[ContinuationInterceptor] as ExecutorCoroutineDispatcher).executor as ExecutorService).isShutdown)
    }

    @Test
    fun eachConnectFailureShowsItsToast() {
        answerPermissionCase(refuse = true, "Доступ к USB не разрешён")
        attachStrip(app).failOpen = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Не удалось открыть USB-порт" })
        attachStrip(app).silent = true
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Лента не отвечает на handshake" })
        // A silent strip ends the three handshake attempts with the port closed, so opened is
        // false.
        assertFalse(a.ledDevice.opened)
    }

    private fun answerPermissionCase(refuse: Boolean, toast: String) {
        attachStrip(app, granted = false)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { a.ledDevice.transport.permissionReceiver != null })
        answerPermission(!refuse)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == toast })
        // The permission receiver is unregistered once an answer arrives, granted or not.
        assertNull(a.ledDevice.transport.permissionReceiver)
    }

    @Test
    fun ackBytesMapToResults() {
        assertSame(Acknowledged.instance, LedController.parseAck('A'.code.toByte()))
        assertSame(Declined.instance, LedController.parseAck('D'.code.toByte()))
        assertSame(Interrupted.instance, LedController.parseAck('I'.code.toByte()))
        assertSame(Busy.instance, LedController.parseAck('B'.code.toByte()))
        // Any other byte becomes an IoError naming it in hex, so -1 reads as 0xFF.
        assertEquals(IoError("unexpected ACK 0xFF"), LedController.parseAck(-1))
    }

    @Test
    fun commandsRetryOnSilenceAndFramesGoOutOnlyInStream() {
        val strip = attachStrip(app)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dev = a.ledDevice
        assertTrue(waitFor { dev.streaming })
        dev.streamFrame(50, 255, 0, intArrayOf(0x112233))
        assertTrue(waitFor { strip.frames.size == 1 })
        assertEquals(0x112233, strip.lastFrame()!![0])
        dev.streaming = false
        strip.busy = true
        assertSame(Busy.instance, dev.sendEffect(EffectMode.FIRE, 200, 50, 0, 0, 0))
        strip.busy = false
        strip.silent = true
        val before = strip.received.size
        assertSame(NoReply.instance, dev.sendEffect(EffectMode.FIRE, 200, 50, 0, 0, 0))
        // A silent strip gets three sends of the same command before NoReply is returned.
        assertEquals(3, strip.received.size - before)
        strip.silent = false
        assertSame(Acknowledged.instance, dev.sendEffect(EffectMode.FIRE, 200, 50, 0, 0, 0))
        dev.streamFrame(50, 255, 0, intArrayOf(0x445566))
        Thread.sleep(50)
        // With streaming off the frame is not sent, so the strip still holds one frame after a
        // short wait.
        assertEquals(1, strip.frames.size)
    }

    @Test
    fun stepsOnASilentStripLeaveOneKeepAliveAtTheSavedLevel() {
        val strip = attachStrip(app)
        // Threads alive before the activity starts, so only keep-alive threads it creates are
        // counted.
        val before = Thread.getAllStackTraces().keys
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { a.ledDevice.streaming })
        strip.silent = true
        Thread.sleep(1200)
        val minus: View = a.findViewById(R.id.btnBrightnessMinus)
        repeat(6) {
            minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            Thread.sleep(250)
        }
        // Prefix of the STREAM command at the brightness saved in preferences, encoded by
        // encodeLevel.
        val saved = "effect STREAM level ${LedController.encodeLevel(a.prefs.getInt("brightness", 0))} speed 50"
        assertTrue(waitFor { strip.received.count { it.startsWith(saved) } >= 3 })
        Thread.sleep(300)
        val from = strip.received.size
        strip.silent = false
        Thread.sleep(2500)
        // Copied under the strip's monitor while the strip may still be receiving.
        val keepAlives = synchronized(strip) { strip.received.drop(from) }
        // Once the strip answers again, every command sent is a keep-alive at the saved level and
        // gets ACK A.
        assertTrue(keepAlives.toString(), keepAlives.isNotEmpty() && keepAlives.all { it == "$saved -> A" })
        // Six presses on a silent strip still leave exactly one new keep-alive thread.
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.name == "led-keep-alive" && it !in before })
    }
}
