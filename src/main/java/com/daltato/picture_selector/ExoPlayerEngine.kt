/*
 * Adapts ExoPlayer to the picture selector's video preview callbacks. A player is built when a
 * preview view attaches to the window, and released when the view detaches or is destroyed. Until
 * then, onStarPlayer, onResume and onPause do nothing on that view. One shared Player.Listener
 * forwards ready, buffering, ended and error events to every registered OnPlayerListener.
 */
package com.daltato.picture_selector

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.VideoPlayerEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPlayerListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the picture selector's video previews with ExoPlayer, one player per preview view. */
class ExoPlayerEngine : VideoPlayerEngine<StyledPlayerView> {

    /**
     * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners
     * during a forEach dispatch without a concurrent modification error.
     */
    private val listeners = CopyOnWriteArrayList<OnPlayerListener>()

    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            listeners.forEach { it.onPlayerError() }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Only these three states are forwarded; STATE_IDLE produces no callback.
            when (playbackState) {
                Player.STATE_READY -> listeners.forEach { it.onPlayerReady() }
                Player.STATE_BUFFERING -> listeners.forEach { it.onPlayerLoading() }
                Player.STATE_ENDED -> listeners.forEach { it.onPlayerEnd() }
            }
        }
    }

    override fun onCreateVideoPlayer(context: Context): View {
        val view = StyledPlayerView(context)
        view.useController = true
        return view
    }

    override fun onStarPlayer(player: StyledPlayerView, media: LocalMedia) {
        val exo = player.player ?: return
        val path = media.availablePath
        val item = when {
            // Content and http(s) paths are parsed as URIs; any other path is taken as a local
            // file.
            PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path) -> MediaItem.fromUri(Uri.parse(path))
            else -> MediaItem.fromUri(Uri.fromFile(File(path)))
        }
        exo.setMediaItem(item)
        exo.prepare()
        exo.play()
    }

    override fun onResume(player: StyledPlayerView) {
        player.player?.play()
    }

    override fun onPause(player: StyledPlayerView) {
        player.player?.pause()
    }

    override fun isPlaying(player: StyledPlayerView): Boolean = player.player?.isPlaying == true

    override fun addPlayListener(listener: OnPlayerListener) {
        // The contains check keeps a listener from being registered twice, which would make it
        // receive every event twice.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removePlayListener(listener: OnPlayerListener?) {
        // Passing null clears all registrations rather than removing one.
        if (listener == null) listeners.clear() else listeners.remove(listener)
    }

    override fun onPlayerAttachedToWindow(player: StyledPlayerView) {
        val exo = ExoPlayer.Builder(player.context).build()
        player.player = exo
        exo.addListener(playerListener)
    }

    override fun onPlayerDetachedFromWindow(player: StyledPlayerView) {
        // The shared listener is removed before release, so this player reports nothing more. The
        // view's player is then cleared, so later play and pause calls on the view are no-ops.
        player.player?.let {
            it.removeListener(playerListener)
            it.release()
        }
        player.player = null
    }

    override fun destroy(player: StyledPlayerView) {
        onPlayerDetachedFromWindow(player)
    }
}
