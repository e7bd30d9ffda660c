package com.jz.common.voice.dialog

/** What the recognizer tells its page while recording: the volume, and the text heard so far. */
interface IVoiceRecognizerCallbackListener {

    /** volumePercent: 0 (silence) … 100. */
    fun onVolume(volumePercent: Int)

    /**
     * The text heard so far; isFinalResult once a sentence is done. pcmFilePath: where the
     * recording is kept.
     */
    fun onResultData(isFinalResult: Boolean, resultText: String, pcmFilePath: String?)
}
