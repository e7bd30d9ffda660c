/*
 * Connects voice recognizer callbacks to a bottom dialog's views: volume levels scale a wave view,
 * and recognized text replaces the dialog's tips template. Callbacks may arrive off the main
 * thread, so each one checks the current looper and either updates views directly or posts the
 * work to the main thread.
 */
package com.jz.common.voice.dialog

import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.jz.basic.log.LogProxy
import com.jz.common.R
import com.jz.common.databinding.CommonDialogBottomVoiceRecognizerBinding
import com.jz.scaffold.gone

class BottomDialogVoiceRecognizerCallbackListener constructor(
    private val mViewBinding: CommonDialogBottomVoiceRecognizerBinding?,
    private val mRecognizingUIStatus: Boolean,
    private val onResultStatusListener: (isFinalResult: Boolean,pcmFilePath: String?) -> Unit
) : IVoiceRecognizerCallbackListener {

    override fun onVolume(volumePercent: Int) {
        // Maps a 0–100 percent to a height multiple from 1 to 2, so 50 gives 1.5.
        val multiple = 1 + ((volumePercent / 100f))
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //如果是主线程的话，就不需要再通过 post 的方式执行了
            mViewBinding?.viewVoiceWave?.setVoiceWaveHeightMultiple(multiple)
        } else {
            runInUIThread {
                mViewBinding?.viewVoiceWave?.setVoiceWaveHeightMultiple(multiple)
            }
        }
    }

    override fun onResultData(isFinalResult: Boolean, resultText: String, pcmFilePath: String?) {
        LogProxy.instance().d(TAG, "onResultData: $resultText")
        //如果是主线程的话，就不需要再通过 post 的方式执行了
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showResultUIStatus(isFinalResult, resultText, pcmFilePath)
        } else {
            // Posts through a main-looper Handler rather than the root view, so the result
            // listener still runs when the binding is null.
            Handler(Looper.getMainLooper()).post {
                showResultUIStatus(isFinalResult, resultText, pcmFilePath)
            }
        }
    }

    private fun showResultUIStatus(isFinalResult: Boolean, resultText: String, pcmFilePath: String?) {
        // The caller's listener is called before the views change, with the final flag and the PCM
        // path.
        onResultStatusListener.invoke(isFinalResult,pcmFilePath)
        mViewBinding?.groupTipsTemplate?.gone(true)
        mViewBinding?.tvVoiceContent?.text = resultText.trim()
        mViewBinding?.tvTipsTitle?.apply {
            // The tips title is shown only in recognizing mode, where it shows the tips4 string in
            // the scaffold_other_11 colour.
            gone(!mRecognizingUIStatus)
            if (mRecognizingUIStatus) {
                setText(R.string.common_voice_recognizer_tips4)
                setTextColor(ContextCompat.getColor(context, R.color.scaffold_other_11))
            }
        }
    }

    private fun runInUIThread(runnable: Runnable) {
        mViewBinding?.root?.post(runnable)
    }

    companion object {
        private const val TAG = "VoiceRecognizerCallback"
    }
}
