package com.torlanex.messageimpl.media

import android.media.MediaPlayer

/** Plays one voice message at a time. */
class MediaPlayerManager private constructor() {

    private var mPlayer: MediaPlayer? = null

    /** Plays the file at [path], stopping the one playing; [onDone] when it ends or fails. */
    fun startPlay(path: String, onDone: (() -> Unit)? = null) {
        stopPlay()
        mPlayer = MediaPlayer().apply {
            try {
                setDataSource(path)
                setOnCompletionListener { stopPlay(); onDone?.invoke() }
                prepare()
                start()
            } catch (e: Exception) {
                stopPlay()
                onDone?.invoke()
            }
        }
    }

    fun stopPlay() {
        mPlayer?.let {
            try {
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        mPlayer = null
    }

    companion object {
        private val sInstance by lazy { MediaPlayerManager() }

        @JvmStatic
        fun getInstance(): MediaPlayerManager = sInstance
    }
}
