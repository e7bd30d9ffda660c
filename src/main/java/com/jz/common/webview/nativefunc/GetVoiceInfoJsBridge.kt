/*
 * Turns a web page's request for voice input into a native voice-recognizer dialog and sends the
 * recognized text back through the page's callback. The JSON request sets the time limit, the
 * length limit and the prefilled text, and a request that cannot be parsed falls back to fixed
 * limits. One dialog helper is created on first use, reused for later requests, and removed from
 * the activity lifecycle in onDestroy.
 */
package com.jz.common.webview.nativefunc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

class GetVoiceInfoJsBridge : AbstractJsBridge() {

    private var voiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        super.handleJsBridge(data, jsFuncCallback)
        try {
            val jsonObject = JSONObject(data)
            val tempContent = jsonObject.optString("remainText")
            // A missing key reads as "0", while a non-numeric value such as "abc" throws and lands
            // in the catch below.
            val maxTime = jsonObject.optString("maxTime", "0").toInt()
            val maxLength = jsonObject.optString("maxLength", "0").toInt()
            // When both limits are 0, as with "{}", no dialog is shown and the callback is never
            // called.
            if (maxTime > 0 || maxLength > 0) {
                initVoicePopupWindow(jsFuncCallback, maxTime, maxLength, tempContent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // After any parse error the dialog opens with time 0, length 100 and empty text, so
            // the default text below is used.
            initVoicePopupWindow(jsFuncCallback, 0, 100, "")
        }
    }

    /**
     * 初始化语音消息录制面板
     */
    private fun initVoicePopupWindow(
            jsFuncCallback: IJsFuncCallback?,
            maxTime: Int,
            maxLength: Int,
            tempContent: String
    ) {
        // Copied into a local so the type check below smart-casts it.
        val activity = activity
        if (activity !is FragmentActivity) {
            return
        }
        if (voiceRecognizerDialogHelper == null) {
            voiceRecognizerDialogHelper = VoiceRecognizerDialogHelper(activity)
        }
        // Empty remainText is replaced by the fixed default text, and the page receives the
        // recognized original content, or an empty string when it is null.
        voiceRecognizerDialogHelper?.showVoiceRecognizerDialog(
                if (tempContent.isEmpty()) "各位老板有活的请多多关照，我干活你放心，不偷奸耍滑，老实人一个。请联系我。" else tempContent,
                maxContentLength = maxLength,
                maxVoiceSeconds = maxTime
        ) { content ->
            jsFuncCallback?.onCallback(content.originContent ?: "")
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (voiceRecognizerDialogHelper != null) {
            (activity as? FragmentActivity)?.lifecycle?.removeObserver(voiceRecognizerDialogHelper!!)
            // Cleared so that a later request builds a new helper.
            voiceRecognizerDialogHelper = null
        }
    }
}
