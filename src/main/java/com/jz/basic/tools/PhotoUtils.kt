/*
 * Saves a bitmap as a JPEG through MediaStore into the shared Pictures folder, naming it by the
 * current time, and reports the outcome through the callback, which is called once on every path.
 */
package com.jz.basic.tools

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.date.DateUtils

object PhotoUtils {
    /**
     * Saves [bitmap] as a JPEG to the system album (Pictures); [callback] gets whether it was
     * written.
     */
    @JvmStatic
    fun savePhoto(context: Context?, bitmap: Bitmap?, callback: (Boolean) -> Unit) {
        if (context == null || bitmap == null) {
            callback(false)
            return
        }
        val values = ContentValues().apply {
            // The name gets its time to the millisecond from DateUtils.getCreateFileName, so
            // repeated saves rarely clash.
            put(MediaStore.Images.Media.DISPLAY_NAME, DateUtils.getCreateFileName("IMG_") + ".jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val ok = try {
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // True only when the row is inserted, the stream opens and compress succeeds; use
            // closes the stream.
            uri != null && (context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } ?: false)
        } catch (e: Exception) {
            // Any exception becomes false, so callers still get their answer.
            LogProxy.instance().e("PhotoUtils", "savePhoto: $e")
            false
        }
        callback(ok)
    }
}
