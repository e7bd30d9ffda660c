/*
 * Builds a MediaDisplayFragment. Each setter writes one option into a private MediaPreviewConfig
 * and returns the builder so calls can be chained. create() then passes that same config object to
 * the new fragment, so the builder and the fragment share one set of options.
 */
package com.daltato.mediapreview

import androidx.annotation.ColorInt

class MediaPreview private constructor(private val config: MediaPreviewConfig) {

    companion object {
        /**
         * Each call returns a new builder with fresh default options, not a shared instance.
         */
        fun getInstance() = MediaPreview(MediaPreviewConfig())

        internal var sConfig: MediaPreviewConfig? = null

        fun getDefault() = DefaultPreviewConfig
    }

    /**
     * 是否自动播放
     */
    fun isVideoAutoPlay(isAutoPlay: Boolean) = apply {
        this.config.isAutoPlay = isAutoPlay
    }

    /**
     * 开启循环播放
     * 默认：关闭
     */
    fun isVideoLoopPlay(isLoop: Boolean) = apply {
        this.config.isVideoLoopPlay = isLoop
    }

    /**
     * 播放控制控件显示时间
     * 单位：ms
     */
    fun setShowTimeOutMs(timeOutMs: Int) = apply {
        this.config.showTimeOutMs = timeOutMs
    }

    /**
     * 播放状态监听
     */
    fun setVideoStateListener(videoStateListener: VideoStateListenerAdapter?) = apply {
        this.config.videoStateListener = videoStateListener
    }

    fun setVideoClickEventListener(videoClickEventListener: VideoClickEventAdapt?) = apply {
        this.config.videoClickEventListener = videoClickEventListener
    }

    /**
     * 视频播放控件显隐监听
     */
    fun setVideoControllerVisibleListener(onVideoControllerVisibleChange: ((Boolean) -> Unit)?) =
        apply {
            this.config.onVideoControllerVisibleChange = onVideoControllerVisibleChange
        }

    fun setBackgroundColor(@ColorInt color: Int) = apply {
        this.config.backGroundColor = color
    }

    fun setLifecycleCallBack(lifecycleCallback: LifecycleCallback?) = apply {
        this.config.lifecycleCallback = lifecycleCallback
    }


    fun create(currentPosition: Int, list: List<YPMedia>?): MediaDisplayFragment {
        return MediaDisplayFragment.newInstance(
            currentPosition,
            list?.toMutableList() as? ArrayList<YPMedia>
        ).apply {
            setConfig(this@MediaPreview.config)
        }
    }


}
