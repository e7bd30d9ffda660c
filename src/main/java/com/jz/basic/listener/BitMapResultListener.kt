package com.jz.basic.listener

import android.graphics.Bitmap

fun interface BitMapResultListener {
    fun onBitmapReady(bitmap: Bitmap)
    /** The picture could not be had (UrlConvertBitmapUtil hands a plain one instead). */
    fun onBitmapError(error: Exception) {}
}
