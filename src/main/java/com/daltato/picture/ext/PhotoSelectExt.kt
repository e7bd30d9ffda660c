/*
 * Checks that each image path decodes, compresses the readable ones with Luban on the IO
 * dispatcher, passes each result through TransferHEIC2JPGPNG, then hands the new paths to success
 * on the main thread. Failures go to error, which shows a short toast by default, and the work
 * runs in the activity's lifecycleScope.
 */
package com.daltato.picture.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.daltato.utils.picture.TransferHEIC2JPGPNG
import com.daltato.utils.system.toast.ToastUtils
import java.io.BufferedInputStream
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

fun ArrayList<String>?.compress(
    context: FragmentActivity,
    error: (String) -> Unit = { ToastUtils(context).showShort(it) },
    success: (ArrayList<String>) -> Unit = {},
) {
    val paths = ArrayList<String>()
    this?.forEach {
        // Each path that fails to decode triggers its own error call.
        if (!openImageDestroy(it)) {
            paths.add(it)
        } else {
            error("图片格式错误或文件损坏")
        }
    }
    // A null or empty receiver also lands here, so success receives an empty list.
    if (paths.isEmpty()) {
        error("图片格式错误或文件损坏")
        success(ArrayList<String>())
        return
    }
    context.lifecycleScope.launch {
        val compressedPaths=ArrayList<String>()
        //runCatching 或者try/catch 一定不会抛出异常
        withContext(Dispatchers.IO) {
            try {
                val compressed = Luban.with(context).load(paths).get()
                val newList = ArrayList(compressed.map {
                    TransferHEIC2JPGPNG.transferBlocking(
                        context,
                        null,
                        it?.absolutePath
                    ).toString()
                })
                if (newList.isNotEmpty())
                    compressedPaths.addAll(newList)
            } catch (exception: Exception) {
                withContext(Dispatchers.Main) {
                    error(exception.message ?: "")
                    exception.printStackTrace()
                }
            }
        }
        withContext(Dispatchers.Main) {
            // If compression threw or returned nothing, success gets the original receiver,
            // including paths rejected above.
            if(compressedPaths.isNotEmpty()){
                success(compressedPaths)
            }else
                this@compress?.let { success(it) }
        }
    }
}

fun openImageDestroy(path: String?): Boolean {
    if (TextUtils.isEmpty(path)) return true
    var bis: BufferedInputStream? = null
    var bitmap: Bitmap? = null
    try {
        bis = BufferedInputStream(FileInputStream(path))
        bitmap = BitmapFactory.decodeStream(bis)
        bis.close()
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        bis?.close()
    }
    // True means the path was empty or could not be decoded into a bitmap.
    return bitmap == null
}
