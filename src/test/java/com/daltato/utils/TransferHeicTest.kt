/*
 * Checks the fallback paths of TransferHEIC2JPGPNG. A PNG, a HEIC the host cannot decode and a
 * missing file each come back with their original path, and handling a PNG writes nothing into
 * transfer_heic_cache. The callback form with a null Uri answers synchronously on the calling
 * thread, which here is the main looper's thread.
 */
package com.daltato.utils

import android.graphics.Bitmap
import android.os.Looper
import com.daltato.utils.picture.TransferHEIC2JPGPNG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransferHeicTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read builds a fresh File for the folder at the time of the assertion.
     */
    private val cacheDir get() = File(context.cacheDir, "transfer_heic_cache")

    @Test
    fun pngFileKeepsItsPathAndNothingIsWritten() {
        val png = File(context.cacheDir, "photo.png")
        val bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF00AA00.toInt()) }
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(png.path, TransferHEIC2JPGPNG.transferBlocking(context, null, png.path))
        // Passes when the folder is absent or empty.
        assertFalse(cacheDir.exists() && cacheDir.list()!!.isNotEmpty())
    }

    @Test
    fun heicThatTheHostCannotDecodeAndMissingFilesKeepTheOriginalPath() {
        // The host's graphics have no HEIF codec (a device's has): the original is handed back.
        val heic = File(context.cacheDir, "red.heic")
        // Copied from the test resources into the cache so the converter gets a real file path.
        javaClass.getResourceAsStream("/basewidget/red.heic")!!.use { i -> heic.outputStream().use { i.copyTo(it) } }
        assertEquals(heic.path, TransferHEIC2JPGPNG.transferBlocking(context, null, heic.path))
        val missing = File(context.cacheDir, "gone.heic").path
        // This file was never created; its path comes back unchanged.
        assertEquals(missing, TransferHEIC2JPGPNG.transferBlocking(context, null, missing))
    }

    @Test
    fun transferWithoutUriAnswersAtOnceOnTheCallingThread() {
        // "unset" as the start value tells a callback that never ran apart from one that answered
        // null.
        var answer: String? = "unset"
        var thread: Thread? = null
        TransferHEIC2JPGPNG.transfer(context, null, "/x/a.heic") { answer = it; thread = Thread.currentThread() }
        assertEquals("/x/a.heic", answer)
        // The test body runs on the main looper's thread, so a matching thread means the answer
        // did not hop threads.
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}
