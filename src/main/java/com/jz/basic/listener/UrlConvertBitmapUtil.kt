package com.jz.basic.listener

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.jz.basic.imageloader.BitmapRequestListener
import com.jz.basic.imageloader.ImageLoaderProxy
import java.io.ByteArrayOutputStream

/** Pictures for sharing: fetched from a URL, and shrunk for a share thumbnail. */
object UrlConvertBitmapUtil {
    private const val THUMB_MAX_BYTES = 32 * 1024
    private const val FALLBACK_SIDE = 120

    /**
     * Hands [listener] [bitmap] when there is one, else the picture at [url]; when that cannot be
     * loaded, a plain white square, so a share always has a picture.
     */
    @JvmStatic
    fun getShareBitmap(bitmap: Bitmap?, url: String?, activity: Activity?, context: Context, listener: BitMapResultListener) {
        if (bitmap != null) {
            listener.onBitmapReady(bitmap)
            return
        }
        ImageLoaderProxy.instance().preloadUrl(activity ?: context, url, object : BitmapRequestListener {
            override fun onPreloadBitmap(resource: Bitmap) = listener.onBitmapReady(resource)
            override fun onLoadFailed() = listener.onBitmapReady(
                Bitmap.createBitmap(FALLBACK_SIDE, FALLBACK_SIDE, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            )
        })
    }

    /** The picture as JPEG bytes under 32 KB (a share thumbnail), scaled down as needed. */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap?): ByteArray {
        if (bitmap == null) return ByteArray(0)
        var bmp: Bitmap = bitmap
        var quality = 90
        while (true) {
            val out = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)
            if (out.size() <= THUMB_MAX_BYTES || (quality <= 30 && bmp.width <= 60)) return out.toByteArray()
            if (quality > 30) quality -= 20 else bmp = Bitmap.createScaledBitmap(bmp, bmp.width / 2, bmp.height / 2, true)
        }
    }
}
