package com.daltato.mediapreview

/**
 * 视频状态监听
 */
interface VideoStateListener {

    /**
     * 状态改变
     *
     *          public static final int STATE_IDLE = 1;
     *           public static final int STATE_BUFFERING = 2;
     *           public static final int STATE_READY = 3;
     *           public static final int STATE_ENDED = 4;
     */
    fun onStateChange(current: YPMedia?, state: Int)

    /**
     * 播放状态改变
     */
    fun onIsPlayingChange(current: YPMedia?, isPlaying: Boolean)

    companion object {

        // These equal the ExoPlayer Player.STATE_* values that onStateChange receives.
        private const val STATE_IDLE = 1
        private const val STATE_BUFFERING = 2
        private const val STATE_READY = 3
        private const val STATE_ENDED = 4
    }

}
