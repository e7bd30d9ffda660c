package com.jz.common.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Picture loading for the pages' fixed places. */
object ImageLoaderHelper {

    /**
     * The mine page's avatar, cropped to a circle; while it loads, and when there is none or it
     * fails, the view keeps the picture its layout gives it (the default avatar).
     */
    @JvmStatic
    fun loadAvatarForMine(imageView: ImageView, url: String?) {
        if (url.isNullOrEmpty()) return
        val current = imageView.drawable
        Glide.with(imageView).load(url).circleCrop().placeholder(current).error(current).into(imageView)
    }
}
