/*
 * Callbacks for screen taps and play-button taps during video preview.
 */
package com.daltato.mediapreview

interface VideoClickEventListener {
    /**
     * 屏幕被点击
     */
    fun onScreenClick()

    /**
     * 播放按钮被点击
     */
    fun onPlayViewClick()
}
