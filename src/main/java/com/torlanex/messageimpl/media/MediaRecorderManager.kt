package com.torlanex.messageimpl.media

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/**
 * Records one voice message (AMR) into the app's cache, for the chat page's hold-to-talk button.
 */
class MediaRecorderManager(private val context: Context) {

    private var mRecorder: MediaRecorder? = null
    private var mFilePath: String? = null

    fun start() {
        release()
        val dir = File(context.cacheDir, "message_voice").apply { mkdirs() }
        val file = File(dir, "voice_${System.currentTimeMillis()}.amr")
        mFilePath = file.absolutePath
        try {
            mRecorder = MediaRecorder()
            mRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            mRecorder?.release()
            mRecorder = null
        }
    }

    /** The loudness of the moment, from 1 to [maxLevel]. */
    fun getVoiceLevel(maxLevel: Int): Int {
        val amplitude = try { mRecorder?.maxAmplitude ?: 0 } catch (e: Exception) { 0 }
        return (maxLevel * amplitude / 32768 + 1).coerceAtMost(maxLevel)
    }

    /** Stops the recording and keeps its file. */
    fun release() {
        try {
            mRecorder?.stop()
        } catch (e: Exception) {
        }
        mRecorder?.release()
        mRecorder = null
    }

    /** Stops the recording and deletes its file. */
    fun cancel() {
        release()
        mFilePath?.let { File(it).delete() }
        mFilePath = null
    }

    fun getRecordingFilePath(): String? = mFilePath
}
