/*
 * main starts the stub server, publishes its base URL as a system property and runs AppLaunch
 * through JUnitCore in the same JVM. It prints each failure's trace, stops the server and exits
 * with 0 on success, otherwise 1. The test lets the main looper settle, draws the window's decor
 * view into a bitmap and writes the bitmap out as a PNG file.
 */
package com.jalvirix.rumian

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import com.jalvirix.rumian.app.MainActivity
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.StubServer

/**
 * Starts the app as the README says: the replacement server on loopback, then SleepApp and
 * MainActivity under Robolectric, and writes a screenshot of what shows to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class AppLaunch {
    @Test
    fun launch() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            ShadowLooper.idleMainLooper()
            val view = activity.window.decorView
            // The bitmap matches the decor view's pixel size: 360dp by 780dp at xhdpi's density of
            // 2 gives 720 by 1560.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/app-start.png")
            // PNG is lossless, so Android ignores the quality argument of 100.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }
    }
}

fun main() {
    val server = StubServer()
    // Set before runClasses, because the tests run in this JVM and the property must already exist
    // when they start.
    System.setProperty("rumian.baseUrl", server.start())
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(AppLaunch::class.java)
    result.failures.forEach { println(it.trace) }
    // Stopped before exitProcess, which does not return.
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
