/*
 * Test helpers. attachStrip registers a fake USB device and a LedStrip under the same device name.
 * waitFor lets the app and the strip's serial thread catch up.
 */
package com.example.g4neolight

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import strip.LedStrip
import java.util.concurrent.TimeUnit

/** Plugs a strip stand-in into the host's USB bus, as a user plugs in the kit. */
fun attachStrip(context: Context, granted: Boolean = true): LedStrip {
    val name = "/dev/bus/usb/001/002"
    val device = UsbDevice.Builder(name, 0x1A86, 0x7523, 0xFF, 0, 0, "QinHeng", "USB Serial", "1.0", arrayOf(), "0001", false, false, false, false, false)
        .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "0001" })
    shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, granted)
    // Clears any strips left by earlier tests, so only this one answers.
    LedStrip.detachAll()
    return LedStrip.attach(name, 0x0A1B2C3D)
}

/** Runs the main looper, 10 ms of its clock a step, until the condition holds, for at most two seconds. */
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 2000
    while (!condition() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        // Sleeping in real time lets the serial-io thread, which the looper clock does not drive,
        // deliver the strip's answers.
        Thread.sleep(10)
    }
    // A last idle runs whatever those answers posted before the final check.
    ShadowLooper.idleMainLooper()
    return condition()
}
