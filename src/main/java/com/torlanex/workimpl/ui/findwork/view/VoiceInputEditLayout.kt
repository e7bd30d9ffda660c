package com.torlanex.workimpl.ui.findwork.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.workimpl.databinding.WorkLayoutVoiceInputEditBinding

/**
 * A text box with voice input (the worker card's self-introduction sheet): what is said is added
 * after what is typed. While the voice sheet is up, the dialog the box sits in
 * ([setDialogRootView]) steps aside and comes back when the voice sheet closes.
 */
class VoiceInputEditLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val mViewBinding = WorkLayoutVoiceInputEditBinding.inflate(LayoutInflater.from(context), this)
    private var dialogRootView: View? = null
    private var voiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    val editText: EditText get() = mViewBinding.etContent

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        mViewBinding.tvVoiceInput.setOnClickListener { showVoiceInput() }
    }

    fun setDialogRootView(rootView: View?) {
        dialogRootView = rootView
    }

    /** The text typed or said, without surrounding blanks. */
    fun getInputContent(): String = editText.text?.toString()?.trim().orEmpty()

    private fun showVoiceInput() {
        val activity = context as? FragmentActivity ?: return
        val helper = voiceRecognizerDialogHelper ?: VoiceRecognizerDialogHelper(activity).also { voiceRecognizerDialogHelper = it }
        dialogRootView?.visibility = View.INVISIBLE
        helper.showVoiceRecognizerDialog(
            templateContent = "",
            maxContentLength = 500,
            onDismissCallback = { dialogRootView?.visibility = View.VISIBLE },
        ) { result ->
            val content = editText.text?.toString().orEmpty() + result.originContent.orEmpty()
            editText.setText(content)
            editText.setSelection(editText.text.length)
        }
    }
}
