/*
 * A mutable holder for preview options, shared by the builder, the display fragment and its video
 * pages. onDestroy drops only the callback fields, leaving plain values such as the colour and
 * timeout in place.
 */
package com.daltato.mediapreview

import android.graphics.Color
import androidx.annotation.ColorInt

class MediaPreviewConfig {
    /**
     * 视频是否自动播放
     */
    var isAutoPlay = false

    /**
     * 视频循环播放 (默认关闭)
     */
    var isVideoLoopPlay = false

    /**
     * 播放控件显示时间；默认 -1，单位 ms
     */
    var showTimeOutMs = -1

    var videoStateListener: VideoStateListener? = null

    var videoClickEventListener: VideoClickEventListener? = null

    var onVideoControllerVisibleChange: ((Boolean) -> Unit)? = null

    @ColorInt
    var backGroundColor = Color.BLACK

    var lifecycleCallback: LifecycleCallback? = null

    fun onDestroy() {
        videoStateListener = null
        videoClickEventListener = null
        onVideoControllerVisibleChange = null
        lifecycleCallback = null
    }
}
