/*
 * No-op base so callers override only the clicks they need.
 */
package com.daltato.mediapreview

/**
 * 适配类
 * 可重写全部点击
 */
open class VideoClickEventAdapt : VideoClickEventListener {
    override fun onScreenClick() {}

    override fun onPlayViewClick() {}
}
