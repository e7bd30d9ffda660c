package com.jz.basic.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jz.basic.tools.date.DateUtils
import java.io.File
import java.io.FileOutputStream

object ImageUtils {
    private const val MAX_SIDE = 1920

    /** {width, height} of the picture file, or null when it cannot be read. */
    @JvmStatic
    fun getBitmapWidthAndHeight(path: String?): IntArray? {
        if (path.isNullOrEmpty()) return null
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, o)
        return if (o.outWidth > 0 && o.outHeight > 0) intArrayOf(o.outWidth, o.outHeight) else null
    }

    /**
     * A copy of the picture no larger than 1920 px on its long side, as JPEG in the cache folder;
     * the original path when it is already small or cannot be read.
     */
    @JvmStatic
    fun fitCompress(context: Context, path: String?): String? {
        val size = getBitmapWidthAndHeight(path) ?: return path
        var sample = 1
        while (maxOf(size[0], size[1]) / (sample * 2) >= MAX_SIDE) sample *= 2
        if (sample == 1 && maxOf(size[0], size[1]) <= MAX_SIDE) return path
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return path
        val longSide = maxOf(decoded.width, decoded.height)
        val bitmap = if (longSide > MAX_SIDE) Bitmap.createScaledBitmap(
            decoded,
            (decoded.width.toLong() * MAX_SIDE / longSide).toInt().coerceAtLeast(1),
            (decoded.height.toLong() * MAX_SIDE / longSide).toInt().coerceAtLeast(1),
            true
        ) else decoded
        val out = File(context.cacheDir, DateUtils.getCreateFileName("CMP_") + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        return out.absolutePath
    }
}
