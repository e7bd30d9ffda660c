/*
 * Checks a local image captcha answered in a web page. The JSON request carries a captcha key, x
 * and y coordinates, and a type. A "confirm" type sends the key and coordinates to the server, and
 * any other type closes the captcha dialog. The server call shows an activity loading count and
 * handles its result on the main thread. Only a response whose data has status true closes the
 * dialog as passed, and every other outcome shows a failure toast.
 */
package com.jz.common.webview.nativefunc

import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.jz.common.captcha.H5CaptchaDialogManager
import com.jz.common.keel.repo.CommonRepository
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

/**
 * 本地图形验证码验证
 */
class OnCaptchSourceJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        when {
            // Null or empty data shows a retry toast and never reaches the server.
            data.isNullOrEmpty() -> JgjCommonToast.instance().showShortToast(activity, "验证失败，请重试！", -1)
            else -> {
                try {
                    val jsonObject = JSONObject(data)
                    val captchaKey = jsonObject.optString("captcha_key", "")
                    val x = jsonObject.optInt("x", 0)
                    val y = jsonObject.optInt("y", 0)
                    val type = jsonObject.optString("type")
                    // Missing fields default to an empty key and 0 coordinates, so a "confirm"
                    // without x still sends x as 0.
                    if (type == "confirm") checkSelfCaptcha(captchaKey, x, y) else H5CaptchaDialogManager.dismissDialog(true, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 校验本地图形验证码
     */
    private fun checkSelfCaptcha(captchaKey: String, captchaX: Int, captchaY: Int) {
        // The server check needs a FragmentActivity, which serves as the LifecycleOwner for the
        // loading processor; any other host gets a failure toast.
        when (activity) {
            is FragmentActivity -> {
                performCheckSelfCaptcha(activity as LifecycleOwner, captchaKey, captchaX, captchaY)
            }
            else -> {
                JgjCommonToast.instance().showShortToast(activity, "验证失败", -1)
            }
        }
    }

    private fun performCheckSelfCaptcha(owner: LifecycleOwner, captchaKey: String, captchaX: Int, captchaY: Int) {
        val params = ArrayMap<String, Any>()
        params["captcha_key"] = captchaKey
        params["x"] = captchaX
        params["y"] = captchaY
        // observeOn moves the result handling to the main thread for the toasts and the dialog,
        // and the transformer links the loading display to the activity and its owner.
        val observable = CommonRepository.checkSelfCaptcha(params).observeOn(AndroidSchedulers.mainThread()).compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, owner)))
        observable.subscribe({ detailResp ->
            val bean = detailResp.data
            // A null data body, or a status that is false or null, counts as failure.
            if (bean != null && bean.status == true) {
                JgjCommonToast.instance().showShortToast(activity, "验证成功", 1)
                // Success calls dismissDialog with true for both flags, while a non-confirm type
                // calls it with true and false.
                H5CaptchaDialogManager.dismissDialog(true,true)
            } else {
                JgjCommonToast.instance().showShortToast(activity, "验证失败", -1)
            }
        }) { _ -> JgjCommonToast.instance().showShortToast(activity, "验证失败", -1) }
    }
}
