package com.jz.common.voice.dialog

import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jz.basic.popup.TaggedPopup
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.R
import com.jz.common.databinding.CommonDialogBottomVoiceRecognizerBinding
import com.jz.common.voice.VoiceRecognitionManager
import com.jz.scaffold.gone
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.model.AudioRecognizeRequest

/**
 * 语音输入: a bottom sheet that records while it shows and writes what the recognizer hears
 * ([VoiceRecognitionManager]); each finished sentence goes to the content callback with the whole
 * text so far (cut to the maximum length, if one is set). Recording stops when the sheet closes or
 * after the maximum seconds.
 */
class VoiceRecognizerBottomDialog(private val activity: FragmentActivity) : BottomSheetDialogTagged(activity) {

    private val mViewBinding = CommonDialogBottomVoiceRecognizerBinding.inflate(LayoutInflater.from(activity))

    private var mTemplateContent: String = ""
    private var mMaxVoiceSeconds = 0
    private var mMaxContentLength = 0
    private var mFilterPunc = 0
    private var mSaveAudioFile = false
    private var mAudioFileFormat = ""
    private var mRecognizingUIStatus = false
    private var mOnVoiceContentCallback: ((content: String, isFinalResult: Boolean, audioFilePath: String?) -> Unit)? = null
    private var mOnDismissListener: ((TaggedPopup) -> Unit)? = null

    private val mStopRunnable = Runnable { VoiceRecognitionManager.instance.stopRecord() }

    init {
        setContentView(mViewBinding.root)
        mViewBinding.ivClose.setOnClickListener { dismissPopup() }
        setOnDismissListener {
            mViewBinding.root.removeCallbacks(mStopRunnable)
            VoiceRecognitionManager.instance.stopRecord()
            mOnDismissListener?.invoke(this)
        }
    }

    fun addOnVoiceContentCallback(callback: (content: String, isFinalResult: Boolean, audioFilePath: String?) -> Unit) {
        mOnVoiceContentCallback = callback
    }

    fun setTemplateContent(templateContent: String) {
        mTemplateContent = templateContent
        mViewBinding.tvTemplateContent.text = templateContent
    }

    override fun show() {
        super.show()
        mViewBinding.groupTipsTemplate.gone(mTemplateContent.isEmpty())
        mViewBinding.tvVoiceContent.text = ""
        mViewBinding.tvTipsTitle.gone(false)
        mViewBinding.tvTipsTitle.setText(R.string.common_voice_recognizer_tips1)
        mViewBinding.tvTipsTitle.setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))
        startRecognizer()
    }

    private fun startRecognizer() {
        val manager = VoiceRecognitionManager.instance
        manager.saveAudioFile = mSaveAudioFile
        manager.convertToWav = mAudioFileFormat != "pcm"
        manager.addOnVoiceRecognizerCallbackListener(
            BottomDialogVoiceRecognizerCallbackListener(mViewBinding, mRecognizingUIStatus) { isFinalResult, pcmFilePath ->
                // The listener runs before the text view takes the new text: read it afterwards.
                mViewBinding.root.post { dispatchContent(isFinalResult, pcmFilePath) }
            })
        manager.initRecord(
            context, AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(AudioRecordDataSource(mSaveAudioFile))
                .setEngineModelType(VoiceRecognitionManager.ENGINE_MODEL_TYPE)
                .setFilterDirty(0)
                .setFilterModal(0)
                .setFilterPunc(mFilterPunc)
                .setConvert_num_mode(1)
                .setWordInfo(1)
                .setNeedvad(1)
                .build()
        )
        manager.startRecord()
        mViewBinding.root.removeCallbacks(mStopRunnable)
        if (mMaxVoiceSeconds > 0) mViewBinding.root.postDelayed(mStopRunnable, mMaxVoiceSeconds * 1000L)
    }

    private fun dispatchContent(isFinalResult: Boolean, pcmFilePath: String?) {
        if (!isFinalResult || !isShowing) return
        var content = mViewBinding.tvVoiceContent.text.toString()
        if (mMaxContentLength > 0 && content.length > mMaxContentLength) {
            content = content.take(mMaxContentLength)
            mViewBinding.tvVoiceContent.text = content
        }
        if (content.isEmpty()) return
        val audioFilePath = if (mSaveAudioFile && mAudioFileFormat != "pcm") pcmFilePath?.replace(".pcm", ".wav") else pcmFilePath
        mOnVoiceContentCallback?.invoke(content, isFinalResult, audioFilePath.takeIf { mSaveAudioFile })
    }

    /** The server found neither a city nor a work type in what was said. */
    fun showRecognitionFailedUIStatus() {
        mViewBinding.tvTipsTitle.gone(false)
        mViewBinding.tvTipsTitle.setText(R.string.common_voice_recognizer_failed)
        mViewBinding.tvTipsTitle.setTextColor(ContextCompat.getColor(context, R.color.scaffold_other_11))
    }

    fun releaseVoiceRecognizer() {
        mViewBinding.root.removeCallbacks(mStopRunnable)
        VoiceRecognitionManager.instance.releaseRecord()
    }

    class Builder(supplier: () -> VoiceRecognizerBottomDialog) :
        BottomSheetDialogTagged.Builder<VoiceRecognizerBottomDialog>({ supplier() }) {

        fun addOnVoiceContentCallback(callback: (content: String, isFinalResult: Boolean, audioFilePath: String?) -> Unit): Builder =
            apply { mDialog.addOnVoiceContentCallback(callback) }

        fun setTemplateContent(templateContent: String): Builder = apply { mDialog.setTemplateContent(templateContent) }

        fun setMaxVoiceSeconds(maxVoiceSeconds: Int): Builder = apply { mDialog.mMaxVoiceSeconds = maxVoiceSeconds }

        fun setMaxContentLength(maxContentLength: Int): Builder = apply { mDialog.mMaxContentLength = maxContentLength }

        fun setFilterPunc(filterPunc: Int): Builder = apply { mDialog.mFilterPunc = filterPunc }

        fun setSaveAudioFile(saveAudioFile: Boolean): Builder = apply { mDialog.mSaveAudioFile = saveAudioFile }

        fun setAudioFileFormat(audioFileFormat: String): Builder = apply { mDialog.mAudioFileFormat = audioFileFormat }

        /** After each result the title says the text is being recognized. */
        fun addRecognizingUIStatus(): Builder = apply { mDialog.mRecognizingUIStatus = true }

        fun setOnDialogDismissListener(listener: (TaggedPopup) -> Unit): Builder = apply { mDialog.mOnDismissListener = listener }
    }
}
