package com.jz.basic.imageloader

import android.graphics.drawable.Drawable

/** Told when an image loaded into a view is ready (and, optionally, when it failed). */
abstract class DrawableRequestListener {
    open fun onPreloadDrawable(resource: Drawable) {}
    open fun onLoadFailed() {}
}
