package com.jz.basic.listener

import android.graphics.Bitmap

fun interface BitMapResultListener {
    fun onBitmapReady(bitmap: Bitmap)
}
