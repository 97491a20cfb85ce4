/*
 * Launches the app as the launcher does, checks that the start screen shows with its 14 entries,
 * and saves a PNG screenshot of the whole window.
 */
package com.d.jigsaw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.GridView
import com.d.jigsaw.TestApp.isShown
import com.d.jigsaw.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command too: starts the app from the launcher, prints the screen it reaches and
 * writes a screenshot of it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherReachesStartScreen() {
        val main: MainActivity = TestApp.launchMain().get()
        assertTrue(main.isShown(R.id.startScreen))
        assertEquals(14, main.findViewById<GridView>(R.id.lvApps).adapter.count)
        println("screen shown: start (${main.javaClass.simpleName})")

        val root = main.window.decorView
        // Sized from the decor view after setup has laid it out; drawing the root paints the whole
        // window into the bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates the folder on the first
        // run and does nothing once it exists.
        val out = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
