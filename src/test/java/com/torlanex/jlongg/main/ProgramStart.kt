package com.torlanex.jlongg.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import server.StandInServer

/**
 * The README's start command (not a test: surefire runs it only when named): starts the program from
 * its launcher under Robolectric, prints the screen's visible text and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProgramStart {

    companion object {
        /** The backend's stand-in (stubs/server) runs first; the app's setting points at it. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // If the package manager reports no launcher intent, an implicit MAIN/LAUNCHER intent
        // limited to this package is built instead.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java) as Class<android.app.Activity>, launch)
            .setup().get()
        val root = activity.window.decorView
        println("== ${activity.javaClass.name} (application ${context.javaClass.name})")
        visibleText(root).forEach { println(it) }
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when the decor view has no
        // layout yet; for example, 0x0 becomes a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen saved to target/start.png (${root.width}x${root.height})")
    }

    /**
     * Depth-first in child order: a view that isn't shown yields nothing and its children are
     * never visited. A group yields its children's lines, and a TextView (or subclass) yields one
     * line only when its text is not blank.
     */
    private fun visibleText(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
