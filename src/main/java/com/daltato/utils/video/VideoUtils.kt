/*
 * Copies a local video file into the shared MediaStore video collection and reports the outcome as
 * a Boolean. It inserts a row describing the file, opens an output stream on the returned Uri and
 * writes the file's bytes into it; any Throwable along the way is logged and turns into false.
 */
package com.daltato.utils.video

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.daltato.utils.log.LogUtil
import java.io.File

object VideoUtils {
    fun save(context: Context, file: File): Boolean {
        return try {
            val externalImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                val fileName = file.name
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/*")
                // RELATIVE_PATH is only set from Android Q on; older versions get no subfolder
                // from this code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + "/daltato"
                    )
                }
                // DATE_ADDED is stored in seconds, hence the division by 1000.
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            }
            val uri = context.contentResolver.insert(externalImageUri, values)
            var saved = false
            if (uri != null) {
                val os = context.contentResolver.openOutputStream(uri)
                if (os != null) {
                    // readBytes loads the whole file into memory before writing, so a large video
                    // needs heap of that size.
                    os.use { output ->
                        file.inputStream().buffered().use { input ->
                            output.write(input.readBytes())
                        }
                    }
                }
                saved = true
            }
            saved
        } catch (e: Throwable) {
            LogUtil.print(e)
            false
        }
    }
}
