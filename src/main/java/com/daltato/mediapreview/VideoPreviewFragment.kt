/*
 * Shows one video from a YPMedia in an ExoPlayer view and reports its playback to the callbacks in
 * MediaPreviewConfig. onViewCreated builds the player. The media item is then prepared at once
 * when auto play is on, or on the first tap of the center button. One player listener keeps that
 * button in step, records duration and play and pause times, and forwards state changes. onDestroy
 * turns those times into a watched duration.
 */
package com.daltato.mediapreview

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.video.VideoSize
import com.luck.picture.yupao.databinding.PictureFragmentVideoPreviewBinding
import com.daltato.scafold.basebinding.DataBindingConfigV2
import com.daltato.scafold.binding.BindViewMangerV2
import com.daltato.widget.extend.onClick
import java.io.File

/**
 * 视频预览
 */
class VideoPreviewFragment : Fragment() {

    companion object {
        private const val MEDIA = "VideoPreviewFragment_Media"

        /**
         * Stores the media in the arguments bundle, where the lazy ypMedia reads it, so it comes
         * back with the fragment's arguments.
         */
        fun newInstance(media: YPMedia): VideoPreviewFragment {
            val fragment = VideoPreviewFragment()
            fragment.arguments = bundleOf(MEDIA to media)
            return fragment
        }
    }

    private lateinit var binding: PictureFragmentVideoPreviewBinding
    private val ypMedia: YPMedia? by lazy {
        arguments?.getParcelable(
            MEDIA
        )
    }
    /**
     * The onCreate callback, auto play start and controller timeout are read while the view is
     * built, so setConfig has to run before onCreateView for them to apply.
     */
    private var mConfig: MediaPreviewConfig = MediaPreviewConfig()

    // 播放总时长
    private var videoDuration = 0

    /**
     * Wall-clock millis of the first play, 0 until then; pauseTime sums each gap from a pause to
     * the next play, and startPauseTime marks when the latest pause began.
     */
    private var startPlayTime = 0L
    private var pauseTime = 0L
    private var startPauseTime = 0L
    private var viewHeight = 0
    private var screenWidth = 0
    /**
     * Guards preparePlayer so the media item is set once per player; onDestroyView clears it along
     * with the player.
     */
    private var isPrepared: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BindViewMangerV2.bindFragment(
            this,
            inflater,
            container,
            DataBindingConfigV2(com.luck.picture.yupao.R.layout.picture_fragment_video_preview, 0, null)
        ) as PictureFragmentVideoPreviewBinding
        mConfig.lifecycleCallback?.onCreate(ypMedia)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView() // 初始化View相关
        initPlayer() // 初始化播放器相关

        // With auto play, preparing now is enough, because playWhenReady from initPlayer starts
        // playback once ready; otherwise the first tap on the play button prepares the item.
        if (mConfig.isAutoPlay) {
            // 自动播放
            preparePlayer()
        }
    }

    private fun initView() {
        // Posted so the size is read after layout; both stay 0 until the post runs.
        view?.post {
            viewHeight = view?.height ?: 0
            screenWidth = view?.width ?: 0
        }

        binding.ivPlayVideo.onClick {
            dispatchPlayOrPause()
            mConfig.videoClickEventListener?.onPlayViewClick()
        }
    }

    /**
     * 根据状态更新播放按钮
     * 缓冲中或正在播放时隐藏播放按钮，自动播放时始终隐藏
     */
    private fun updateCenterButton() {
        // With no player this returns early and leaves visibility as it was. Example: paused in
        // STATE_READY gives show = true and VISIBLE, and STATE_ENDED shows it too.
        val player = binding.playerView.player ?: return
        val playbackState = player.playbackState
        val isPlaying = playbackState != Player.STATE_IDLE && player.isPlaying
        val show = playbackState != Player.STATE_BUFFERING && !isPlaying
        binding.ivPlayVideo.visibility = if (!mConfig.isAutoPlay && show) View.VISIBLE else View.GONE
    }

    private val mPlayerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            super.onEvents(player, events)
            updateCenterButton()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            if (playbackState == Player.STATE_READY) {
                // Duration in milliseconds, truncated to Int and copied onto the media so
                // listeners and onDestroy see it.
                videoDuration = binding.playerView.player?.duration?.toInt() ?: 0
                ypMedia?.duration = videoDuration
            }
            mConfig.videoStateListener?.onStateChange(ypMedia, playbackState)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            mConfig.videoStateListener?.onIsPlayingChange(ypMedia, isPlaying)
            if (isPlaying) {
                // 开始播放
                if (mConfig.isAutoPlay) {
                    // The center button stays hidden with auto play, so the controller is brought
                    // up instead when playback starts.
                    binding.playerView.showController()
                }
                // Example: play at 1000, pause at 5000, play again at 7000 adds 2000 to pauseTime;
                // a destroy at 10000 then reports 10000 - 1000 - 2000 = 7000 ms watched.
                if (startPlayTime == 0L) {
                    startPlayTime = System.currentTimeMillis()
                } else {
                    pauseTime += System.currentTimeMillis() - startPauseTime
                }
            } else {
                startPauseTime = System.currentTimeMillis()
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
        }
    }

    private fun initPlayer() {
        // 设置缓存模式（可选）
        binding.playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS)

        // A new player is built per view; onDestroyView releases it and the next onViewCreated
        // builds another.
        val player = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = player
        player.addListener(mPlayerListener)
        player.playWhenReady = mConfig.isAutoPlay
        // 是否可以手动点击
        binding.playerView.useController = true

        // 设置控制器超时隐藏时间（毫秒）
        binding.playerView.controllerShowTimeoutMs = mConfig.showTimeOutMs
        // 设置控制器显示/隐藏状态监听器
        binding.playerView.setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener { visibility ->
            if (visibility == View.VISIBLE) {
                mConfig.onVideoControllerVisibleChange?.invoke(true)
            } else {
                mConfig.onVideoControllerVisibleChange?.invoke(false)
            }
        })
    }

    /**
     * 根据视频比例调整播放视图的尺寸
     */
    private fun setScaleDisplaySize(videoSize: VideoSize) {
        if (ypMedia != null) {
            val scaleXY: Float
            val height: Int
            if (videoSize.width > videoSize.height) {
                scaleXY = videoSize.height.toFloat() / videoSize.width
                height = (screenWidth / scaleXY).toInt()
            } else {
                scaleXY = videoSize.width.toFloat() / videoSize.height
                height = (screenWidth / scaleXY).toInt()
            }
            val layoutParams = binding.playerView.layoutParams as? FrameLayout.LayoutParams
            layoutParams?.apply {
                width = screenWidth
                this.height = height
                gravity = Gravity.CENTER
            }
            binding.playerView.layoutParams = layoutParams
        }
    }

    private fun preparePlayer() {
        // The media item is set and prepared only once per view; later calls, including each
        // click, return here.
        if (isPrepared) {
            return
        }
        val player = binding.playerView.player ?: return
        if (ypMedia != null) {
            // MediaUtil picks the form: content and http paths are used as URIs, and any other
            // path is treated as a local file.
            val mediaItem: MediaItem = if (MediaUtil.isContent(ypMedia!!.path)) {
                MediaItem.fromUri(Uri.parse(ypMedia!!.path))
            } else if (MediaUtil.isHttp(ypMedia!!.path)) {
                MediaItem.fromUri(ypMedia!!.path)
            } else {
                MediaItem.fromUri(Uri.fromFile(File(ypMedia!!.path)))
            }
            // REPEAT_MODE_ALL with a single item restarts it at its end instead of reaching
            // STATE_ENDED.
            player.repeatMode = if (mConfig.isVideoLoopPlay) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            player.setMediaItem(mediaItem)
            player.prepare() // ✅ 必须调用这个方法进行资源初始化
            isPrepared = true
        }
    }

    /**
     * 播放或者暂停
     */
    fun dispatchPlayOrPause() {
        val player = binding.playerView.player ?: return
        // On the first tap with auto play off, this sets and prepares the item before the
        // isPlaying check below.
        preparePlayer()
        if (player.isPlaying) {
            pause()
        } else {
            play()
        }
    }

    fun play() {
        val player = binding.playerView.player ?: return
        when (player.playbackState) {
            // STATE_IDLE re-prepares the current item, for example after the player stopped on an
            // error; STATE_ENDED seeks back to 0 so playback restarts from the beginning.
            Player.STATE_IDLE -> player.prepare()
            Player.STATE_ENDED -> player.seekTo(0)
        }
        player.play()
    }

    fun pause() {
        val player = binding.playerView.player ?: return
        player.pause()
    }

    /**
     * 设置预览页得配置
     */
    internal fun setConfig(config: MediaPreviewConfig) {
        this.mConfig = config
    }

    override fun onStart() {
        super.onStart()
        mConfig.lifecycleCallback?.onStart(ypMedia)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
        // 暂停的时候播放暂停
        pause()
        mConfig.lifecycleCallback?.onPause(ypMedia)
    }

    /**
     * Playback paused in onPause is not restarted here; the user or a caller of play() has to
     * resume it.
     */
    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
        mConfig.lifecycleCallback?.onResume(ypMedia)
    }

    override fun onStop() {
        super.onStop()
        mConfig.lifecycleCallback?.onStop(ypMedia)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Watched time is the time since the first play minus the summed pause gaps. It is 0 if
        // playback never started and is clamped to 0 if negative.
        var watchedDuration = if (startPlayTime == 0L) 0 else (System.currentTimeMillis() - startPlayTime - pauseTime).toInt()
        if (watchedDuration < 0) {
            watchedDuration = 0
        }
        mConfig.lifecycleCallback?.onDestroy(ypMedia, watchedDuration, videoDuration)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val player = binding.playerView.player
        // Releasing the player and clearing isPrepared lets a recreated view build and prepare a
        // fresh player in onViewCreated.
        player?.release()
        isPrepared = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
