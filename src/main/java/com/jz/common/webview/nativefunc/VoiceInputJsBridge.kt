/*
 * Opens a voice recognition dialog for a web page and sends the recognised text back through the
 * page's callback. handleJsBridge reads the limits and the existing text from the JSON request.
 * initVoicePopupWindow lazily creates a single VoiceRecognizerDialogHelper and shows it, and
 * onDestroy detaches that helper from the activity lifecycle and drops it.
 */
package com.jz.common.webview.nativefunc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

/**
 * 点击语音输入。
 * */
class VoiceInputJsBridge : AbstractJsBridge() {

    private var voiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        super.handleJsBridge(data, jsFuncCallback)

        if (data.isNullOrEmpty()) {
            return
        }

        try {
            val obj = JSONObject(data!!)
            val remainText = obj.optString("remainText")
            // The values arrive as strings: a missing key becomes "0", while a non-numeric value
            // makes toInt throw into the catch below.
            val maxTime = obj.optString("maxTime", "0").toInt()
            val maxLength = obj.optString("maxLength", "0").toInt()
            // When both limits are zero or below, nothing is shown: maxTime "60" with no maxLength
            // still opens the dialog, but two missing keys return silently.
            if (maxTime <= 0 && maxLength <= 0) {
                return
            }
            initVoicePopupWindow(jsFuncCallback, maxTime, maxLength, remainText)
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure still opens the dialog, with maxTime 0, a maxLength of 100 and no
            // existing text.
            initVoicePopupWindow(jsFuncCallback, 0, 100, "")
        }
    }

    /**
     * 初始化语音弹框。
     * @param jsFuncCallback js回调。
     * @param maxLength 最大录音文字长度。
     * @param maxTime 最大录音时长。
     * @param tempContent 已经输入的文字。
     * */
    private fun initVoicePopupWindow(
            jsFuncCallback: IJsFuncCallback?,
            maxTime: Int,
            maxLength: Int,
            tempContent: String
    ) {
        if (activity !is FragmentActivity) {
            return
        }

        // The helper is created once and reused by later requests until onDestroy clears it.
        if (voiceRecognizerDialogHelper == null) {
            voiceRecognizerDialogHelper = VoiceRecognizerDialogHelper(activity as FragmentActivity)
        }
        // An empty tempContent is replaced by a fixed sample sentence. On a result the dialog is
        // closed before the page gets the text, and a null originContent is sent as an empty
        // string.
        voiceRecognizerDialogHelper?.showVoiceRecognizerDialog(
                tempContent.ifEmpty { "2019年到2022年在碧桂园项目中，做挑架，爬架，铝膜，资料现场均可以。" },
                maxLength,
                maxTime,
                0,
                false,
                null,
                true,
                onVoiceContentCallback = {
                    voiceRecognizerDialogHelper?.dismissVoiceRecognizerDialog()
                    jsFuncCallback?.onCallback(it.originContent ?: "")
                }
        )
    }

    private fun parserInteger(parser:String?): Int {
        return parser?.toIntOrNull() ?: 0
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        if (voiceRecognizerDialogHelper != null) {
            val fragmentActivity = activity as? FragmentActivity
            // Removes the helper as a lifecycle observer of the activity before dropping the
            // reference, so a later request builds a fresh one.
            fragmentActivity?.lifecycle?.removeObserver(voiceRecognizerDialogHelper!!)
            voiceRecognizerDialogHelper = null
        }
    }
}
