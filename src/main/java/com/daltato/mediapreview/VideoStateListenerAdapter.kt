/*
 * Gives empty bodies for both VideoStateListener methods, so a subclass overrides only the
 * callbacks it needs.
 */
package com.daltato.mediapreview

open class VideoStateListenerAdapter : VideoStateListener {
    override fun onStateChange(current: YPMedia?, state: Int) {
        // 默认空实现
    }

    override fun onIsPlayingChange(current: YPMedia?, isPlaying: Boolean) {
        // 默认空实现
    }
}
