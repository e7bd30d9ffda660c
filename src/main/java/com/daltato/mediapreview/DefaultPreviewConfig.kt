/*
 * Holds settings for the media preview screen in one process-wide singleton, so whatever is set
 * stays in effect for every later preview until onDestroy resets it. Each public setter writes one
 * field and returns the same object, so calls chain and end in navigationDefaultPreview, which
 * opens SimpleMediaPreviewActivity. Callers must set values before navigating, because the screen
 * and its fragments read these internal fields directly, as ImagePreviewFragment does with
 * longTouchSaveImage.
 */
package com.daltato.mediapreview

import android.content.Context

object DefaultPreviewConfig {

        internal var sIsAutoPlay = false//是否自动播放 默认手动
        internal var sIsVideoLoopPlay = false //是否循环播放 默认不循环
        private var isUseIndexAsTitle = false//是否使用index代表标题
        internal var sShowTimeOutMs: Int = -1//视频页面隐藏时间
        internal var longTouchSaveImage: Boolean = false//是否支持长按保持图片
        /**
         * 0xFF000000 is opaque black in ARGB; the literal is a Long because it exceeds Int's
         * range, so toInt() is needed.
         */
        internal var sBackGroundColor: Int = 0xFF000000.toInt()//背景色
        internal var sIsShowTitle = true//是否显示title
        internal var sVideoStateListener: VideoStateListenerAdapter? = null//视频监听
        internal var sVideoClickEventListener: VideoClickEventAdapt? = null//视频点击
        internal var sOnPageChangeCallback: ((Int, YPMedia) -> Unit)? = null//页面切换
        internal var lifecycleCallback: LifecycleCallback? = null


    /**
     * Only isUseIndexAsTitle is passed as an argument; every other setting stays in this object's
     * fields for readers to fetch.
     */
    fun navigationDefaultPreview(context: Context, currentPosition: Int, list: List<YPMedia>?) {
        SimpleMediaPreviewActivity.start(
            context,
            currentPosition,
            list,
            isUseIndex = isUseIndexAsTitle
        )
    }

    /**
     * Returning this allows chaining, e.g.
     * DefaultPreviewConfig.isVideoAutoPlay(true).isVideoLoopPlay(true).navigationDefaultPreview(context,
     * 0, list).
     */
    fun isVideoAutoPlay(isAutoPlay: Boolean): DefaultPreviewConfig {
        sIsAutoPlay = isAutoPlay
        return this
    }

    fun isVideoLoopPlay(isLoop: Boolean): DefaultPreviewConfig {
        sIsVideoLoopPlay = isLoop
        return this
    }

    fun setShowTimeOutMs(timeOutMs: Int): DefaultPreviewConfig {
        sShowTimeOutMs = timeOutMs
        return this
    }

    fun setVideoStateListener(videoStateListener: VideoStateListenerAdapter?): DefaultPreviewConfig {
        sVideoStateListener = videoStateListener
        return this
    }

    fun setVideoClickEventListener(videoClickEventListener: VideoClickEventAdapt?): DefaultPreviewConfig {
        sVideoClickEventListener = videoClickEventListener
        return this
    }


    fun setBackgroundColor(color: Int): DefaultPreviewConfig {
        sBackGroundColor = color
        return this
    }

    /**
     * use index as default video title
     */
    fun isUseIndexAsTitle(isUseIndex: Boolean): DefaultPreviewConfig {
        isUseIndexAsTitle = isUseIndex
        return this
    }

    /**
     * show title
     */
    fun isShowTitle(isShowTitle: Boolean): DefaultPreviewConfig {
        sIsShowTitle = isShowTitle
        return this
    }

    fun setLifecycleObserver(lifecycleCallback: LifecycleCallback?):DefaultPreviewConfig{
       // The qualified name is needed because the parameter has the same name as the property and
       // would otherwise shadow it.
       DefaultPreviewConfig.lifecycleCallback = lifecycleCallback
        return this
    }

    /**
     * 监听页码改变
     */
    fun setOnPageChangeCallback(onPageChangeCallback: ((Int, YPMedia) -> Unit)?): DefaultPreviewConfig {
        sOnPageChangeCallback = onPageChangeCallback
        return this
    }


    /**
     * Puts every field back to its declared initial value and drops listener references, so
     * settings and callbacks from one preview never leak into the next.
     */
    internal fun onDestroy() {
        sIsAutoPlay = false
        sIsVideoLoopPlay = false
        isUseIndexAsTitle = false
        sShowTimeOutMs = -1
        longTouchSaveImage = false
        sIsShowTitle = true
        sVideoStateListener = null
        sVideoClickEventListener = null
        sOnPageChangeCallback = null
        lifecycleCallback = null
        sBackGroundColor = 0xFF000000.toInt()
    }

}
