/*
 * Holds the state and request path shared by login strategies. performLogin records the activity
 * and the isDialog flag. getCommonLoginParams supplies the base request fields, and
 * performRequestLogin sends a request through LoginRepository and handles the response on the main
 * thread. Each response or error ends in exactly one call to onLoginSucceed or onLoginFailed. Only
 * one request stays subscribed at a time, and onDestroy disposes it.
 */
package com.torlanex.userimpl.ui.login.v2

import android.app.Activity
import androidx.collection.ArrayMap
import com.torlanex.userimpl.config.UserConfiguration
import com.torlanex.userimpl.repo.LoginRepository
import com.jz.basic.json.JsonProxy
import com.jz.common.AppGlobal
import com.jz.common.mamanger.LinkSkipSourceManager
import com.jz.common.utils.TokenLogReportHelper
import com.jz.common.utils.oaid.OAIDHelper
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * 抽象登录业务类 - 封装登录公共逻辑和数据
 */
abstract class AbstractLoginService : ILoginServiceStrategy {
    internal var mActivity: Activity? = null
    internal var mIsDialog = false
    /**
     * Set by onResultCallback. This class never invokes it, so calling it is left to subclasses.
     */
    internal var mResultCallback: ((resultParams: Map<String, Any?>) -> Unit)? = null
    private var mDisposable: Disposable? = null
    protected val topActivity: Activity?
        get() = WeakReference(AppGlobal.instance.topActivityOfStack).get()

    override fun onDestroy() {
        mDisposable?.dispose()
    }

    override fun onResultCallback(resultCallback: (resultParams: Map<String, Any?>) -> Unit) {
        this.mResultCallback = resultCallback
    }

    override fun performLogin(activity: Activity?, loginParams: Map<String, Any?>?) {
        this.mActivity = WeakReference(activity).get()
        // A missing key or a non-Boolean value leaves mIsDialog false.
        this.mIsDialog = loginParams?.get("isDialog") as? Boolean ?: false
    }

    protected fun getCommonLoginParams(): MutableMap<String, Any> {
        val params = ArrayMap<String, Any>()
        // The login_mode value is whatever loginServiceType() returns for the concrete strategy.
        params["login_mode"] = loginServiceType()
        params["device_token"] = OAIDHelper.get().oaid
        params["oaid"] = OAIDHelper.get().unencryptedOaid
        // operation_source is added only when the source is non-null and non-empty, so the key may
        // be absent from the map.
        LinkSkipSourceManager.getSource().takeIf { !it.isNullOrEmpty() }?.let {
            params["operation_source"] = it
        }
        return params
    }

    open fun performRequestLogin(params: Map<String, Any>, transformer: LoadingCountProcessTransformer<RespRoot<LoginResultBean>>? = null) {
        // Disposing first drops any earlier request still in flight, so only the newest request
        // reports back.
        mDisposable?.dispose()
        mDisposable = LoginRepository().performLogin(params)
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    if (transformer != null) {
                        it.compose(transformer)
                    } else it
                }.subscribe({
                    if (it.success()) {//仅仅使用success()不够，还需更进一步判断
                        it.data?.let { loginResult ->
                            TokenLogReportHelper.sendLoginInfoLog(JsonProxy.instance().toJson(loginResult))
                            onLoginSucceed(loginResult)
                            // This is stored after onLoginSucceed returns, so code inside that
                            // callback still reads the previous UserConfiguration value.
                            UserConfiguration.roleGuideAbtest = loginResult.identityABTest
                        } ?: onLoginFailed("登录异常，请重新登录")
                    } else {
                        // For codes 10037 and 10105, a tips dialog is shown on the top activity
                        // and onLoginFailed receives an empty message. Any other code passes the
                        // server's msg through.
                        onLoginFailed(when (it.code) {
                            10037 ->{
                                LoginServiceUtil.showAccountLoggingOutTipsDialog(topActivity)
                                ""
                            }
                            10105 ->{
                                LoginServiceUtil.showAccountExceptionTipsDialog(topActivity)
                                ""
                            }
                            else -> it.msg
                        })
                    }
                }, {
                    // Stream errors end with the same generic failure message as a successful
                    // reply that carries no data.
                    onLoginFailed("登录异常，请重新登录")
                })
    }

    abstract fun onLoginSucceed(loginResult: LoginResultBean)

    abstract fun onLoginFailed(failedMsg: String)
}
