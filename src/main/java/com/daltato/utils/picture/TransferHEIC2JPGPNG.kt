/*
 * Converts HEIC or HEIF images into PNG or JPEG files in the app cache and returns the new path,
 * or the original path when no conversion happens. transfer runs the work on the IO dispatcher and
 * delivers the result on the main thread, while transferBlocking runs it on the caller's thread.
 * tryTransfer reads the source twice: once for the header only, to learn the MIME type, and once
 * to decode the full bitmap. Any failure, including running out of memory, yields the unchanged
 * source path.
 */
package com.daltato.utils.picture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.luck.picture.lib.utils.DateUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TransferHEIC2JPGPNG {

    fun transfer(context: Context?, srcUri: Uri?, srcPath: String?, transferComplete: ((String?) -> Unit)?) {
        // With a missing input, the callback runs at once on the calling thread with srcPath,
        // which may be null or blank.
        if (context == null || srcUri == null || srcPath.isNullOrBlank()) {
            transferComplete?.invoke(srcPath)
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            val finalPath = tryTransfer(context!!, srcUri, srcPath!!)
            // UI线程执行回调
            withContext(Dispatchers.Main) {
                transferComplete?.invoke(finalPath)
            }
        }
    }

    fun transferBlocking(context: Context?, srcUri: Uri?, srcPath: String?): String? {
        // Unlike transfer, a null srcUri is allowed here; it only removes the content-resolver
        // fallback.
        if (context == null || srcPath.isNullOrBlank()) {
            return srcPath
        }
        return tryTransfer(context, srcUri, srcPath)
    }

    private fun tryTransfer(context: Context, srcUri: Uri?, srcPath: String): String {
        // 这个方法会去读取文件的时候，会去解析bytes[]数组，这里可能会报oom 所以catch住这个Throwable
        try {
            val mOptions = BitmapFactory.Options()
            // With this flag set, decodeStream returns no bitmap and only fills outMimeType and
            // the size, so the full image is never held in memory for this check.
            mOptions.inJustDecodeBounds = true
            // file转换为inputStream
            val headerStream: InputStream? = try {
                FileInputStream(srcPath)
            } catch (e: Exception) {
                // This fallback is used when the path cannot be opened directly, such as a content
                // path; with no srcUri the header stream is null and outMimeType stays null, so
                // the image is treated as needing no conversion.
                if (srcUri != null) context.contentResolver.openInputStream(srcUri) else null
            }
            BitmapFactory.decodeStream(headerStream, null, mOptions)
            headerStream?.close()

            // 重新读取
            var stream: InputStream? = null
            // A second stream is needed because the header decode has already consumed the first
            // one.
            try {
                stream = FileInputStream(srcPath)
            } catch (e: Exception) {
                if (srcUri != null) stream = context.contentResolver.openInputStream(srcUri)
            }
            // 判断是否是HEIC或者HEIF的格式，如果是，则进行图片的压缩及转换，转换成PNG或者JPG
            // PNG则是无损的，JPG有损
            if (mOptions.outMimeType != "image/heic" && mOptions.outMimeType != "image/heif") {
                // 不用特殊处理
                stream?.close()
            } else {
                val bitmap = BitmapFactory.decodeStream(stream)
                stream?.close()
                if (bitmap != null) {
                    val transferPath = getTransferPath(context, srcPath)
                    // 用ByteArrayOutputStream对bitmap进行压缩，把压缩后的写入localOutputStream中
                    // 最终得到对象的字节数组
                    val file = FileOutputStream(transferPath)
                    val localOutputStream = ByteArrayOutputStream()
                    // PNG is used when the bitmap has alpha, to keep transparency, and JPEG
                    // otherwise, at quality 100.
                    bitmap.compress(
                        if (bitmap.hasAlpha()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                        100, localOutputStream
                    )

                    file.write(localOutputStream.toByteArray())
                    file.flush()
                    file.close()
                    stream?.close()
                    // 记录使用的新路径
                    return transferPath
                }
            }
        } catch (e: Throwable) {
            // 转换失败时返回原路径
        }
        // Reached for non-HEIC input, a bitmap that fails to decode, or any caught Throwable.
        return srcPath
    }

    private fun getTransferPath(context: Context, srcPath: String): String {
        val dirPath = "${context.cacheDir}/transfer_heic_cache"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val i = srcPath.lastIndexOf(".")
        val lastExt = if (i != -1) srcPath.substring(i) else ".jpg"
        // For "/a.b/photo" the last dot falls in a folder name, giving ".b/photo", which contains
        // "/", so ".jpg" is used; a path without a dot also gets ".jpg".
        val ext = if (lastExt.contains("/")) ".jpg" else lastExt
        val fileName = DateUtils.getCreateFileName("TRANS_") + ext
        return dir.absolutePath + "/" +fileName
    }
}
