/*
 * Compresses images on behalf of an AppCompatActivity and reports the resulting path through
 * callbacks. The first function wraps one path in a list, hands it to the shared compress
 * extension, and keeps only the first output path. The second drives Luban directly: each output
 * gets a generated CMP_ name that keeps the source extension. Each result then passes through
 * TransferHEIC2JPGPNG before it reaches onSuccess.
 */
package com.daltato.utils.picture

import androidx.appcompat.app.AppCompatActivity
import android.net.Uri
import com.luck.picture.lib.utils.DateUtils
import com.daltato.picture.ext.compress
import java.io.File
import java.io.IOException
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * 图片压缩
 */
object ImageCompressUtils {

    /**
     * 图片压缩
     */
    @Throws(IOException::class)
    fun compress(
        context: AppCompatActivity,
        path: String?,
        onError: (err: String) -> Unit = {},
        onSuccess: (path: String) -> Unit = {}
    ) {
        // A null or blank path fails at once and never reaches the compressor.
        if (path.isNullOrBlank()) {
            return onError("图片地址为空")
        }
        // If the extension returns an empty list, neither callback runs.
        ArrayList(listOf(path)).compress(
            context,
            { onError(it) },
            { compressPaths -> compressPaths.firstOrNull()?.let(onSuccess) }
        )
    }

    /**
     * 图片压缩，小于 size（KB）的图片不压缩
     */
    fun compressOfSize(
        context: AppCompatActivity,
        path: String?,
        size: Int = 100,
        onError: (err: String) -> Unit = {},
        onSuccess: (path: String) -> Unit = {}
    ) {
        Luban.with(context)
            .load(path)
            .ignoreBy(size)
            .setRenameListener { filePath ->
                val index = filePath.lastIndexOf(".")
                // The source extension is kept, e.g. "b.png" gives ".png". A file name with no dot gets
                // ".jpg".
                val postfix = if (index != -1 && index > filePath.lastIndexOf(File.separatorChar)) filePath.substring(index) else ".jpg"

                DateUtils.getCreateFileName("CMP_") + postfix
            }
            .setCompressListener(object : OnNewCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(source: String?, compressFile: File?) {
                    // The source URI and the compressed path go to the converter. onSuccess runs
                    // only when the converter yields a non-null path, so a null result reports
                    // nothing.
                    TransferHEIC2JPGPNG.transfer(
                        context,
                        Uri.parse(source),
                        compressFile?.absolutePath
                    ) {
                        if (it != null) onSuccess.invoke(it)
                    }

                }

                override fun onError(source: String?, e: Throwable?) {
                    // An error with no message still reaches onError.
                    onError(e?.message ?: e?.toString().orEmpty())
                }
            }).launch()
    }
}
