package com.jz.basic.imageloader

import android.graphics.Bitmap

/** Gets an image fetched without a view, as a bitmap. */
interface BitmapRequestListener {
    fun onPreloadBitmap(resource: Bitmap)
    fun onLoadFailed() {}
}
