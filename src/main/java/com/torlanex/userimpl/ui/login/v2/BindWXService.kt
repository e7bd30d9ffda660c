/*
 * Binds a WeChat account through the server. performBind checks that WeChat is installed, shows
 * the login-scene compliance alert and, once the user confirms, sends an auth request. Codes
 * posted to LoginServiceDataBusManager's WeChat channel are received by the subscription made in
 * the constructor. Each code is sent to LoginRepository.bindWechat together with the app id.
 * Success calls bindSucceedCallback, and failure shows the server message as a toast. onDestroy
 * disposes the pending bind request.
 */
package com.torlanex.userimpl.ui.login.v2

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.torlanex.userimpl.repo.LoginRepository
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.JgjCommonThreadPools
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.processor.UnaidedTipsProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.LinkedHashMap

class BindWXService(private val activity: Activity, private val bindSucceedCallback: () -> Unit) {
    private var mDisposable: Disposable? = null

    init {
        observeData()
    }

    private fun observeData() {
        // Only a LifecycleOwner activity subscribes. For any other activity, incoming codes are
        // never received and no bind request is made.
        if (activity is LifecycleOwner) {
            LoginServiceDataBusManager.observeWXLoginResultData(activity as LifecycleOwner) {
                val loginParams = initLoginParams(it)
                requestBind(loginParams)
            }
        }
    }

    private fun initLoginParams(wechatId: String): Map<String, Any> {
        return LinkedHashMap<String, Any>().apply {
            this["code"] = wechatId
            // A missing app id is sent as an empty string rather than being left out.
            this["appid"] = LoginServiceConfig.wxAppId ?: ""
        }
    }

    fun onDestroy() {
        mDisposable?.dispose()
    }

    /**
     * 执行绑定微信操作
     */
    fun performBind() {
        val api = WXAPIConfig.getWXAPI()
        // A null API and a missing WeChat app both stop here with a toast, before any compliance
        // prompt is shown.
        if (api == null || !api.isWXAppInstalled) {
            JgjCommonToast.instance().showShortToast(activity, "未检测到“微信”应用，请通过手机号登录", -2)
            return
        }
        ComplianceAlertConfig.showIfNeeded(
            context = activity,
            scene = ComplianceAlertConfig.Scene.LOGIN,
            onConfirm = {
                JgjCommonThreadPools.execute {
                    // sendReq runs on a pool thread, off the UI thread.
                    api.sendReq(sendAuthReq)
                }
            }
        )
    }

    /**
     * Because this is a getter, every access builds a fresh SendAuth.Req.
     */
    private val sendAuthReq: SendAuth.Req
        get() {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "jgj_wxlogin"
            return req
        }

    private fun requestBind(params: Map<String, Any>) {
        // Disposes the previous bind, so only the latest code's response is handled.
        mDisposable?.dispose()
        // The loading transformer is attached only for LifecycleOwner activities, the same
        // condition observeData uses.
        val loadingTransformer = if (activity is LifecycleOwner) {
            LoadingCountProcessTransformer<RespRoot<Any>>(ActivityLoadingCountProcessor(activity, activity as LifecycleOwner))
        } else {
            null
        }
        mDisposable = LoginRepository().bindWechat(params)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(SystemExceptionTipsProcessTransformer(UnaidedTipsProcessor(activity)))
                .let {
                    if (loadingTransformer != null) {
                        it.compose(loadingTransformer)
                    } else it
                }.subscribe {
                    if (it.success()) {
                        bindSucceedCallback.invoke()
                    } else {
                        JgjCommonToast.instance().showShortToast(activity, it.msg, -2)
                    }
                }
    }
}
