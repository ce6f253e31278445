/*
 * Produces a screenshot and a log of what the strip received. It asserts nothing, so it never
 * fails on content.
 */
package com.example.g4neolight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app on the Android host with the strip stand-in attached, saves the main screen as a
 * PNG and prints what the strip received (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val strip = attachStrip(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The result is ignored, so after two seconds the screenshot is taken even if fewer than
        // two frames arrived.
        waitFor { strip.received.size >= 2 }
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The system property screenshot overrides the output path.
        val file = File(System.getProperty("screenshot", "target/main-screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the main screen: $file")
        println("The strip received:")
        // received is a plain ArrayList that LedStrip fills under its own lock, so it is read
        // under the same lock.
        synchronized(strip) { strip.received.forEach { println("  $it") } }
    }
}
