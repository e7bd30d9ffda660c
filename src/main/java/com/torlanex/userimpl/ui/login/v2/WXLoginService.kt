/*
 * Runs a WeChat authorization login and turns its result into an app login. performLogin checks
 * that WeChat is installed, shows a compliance prompt for the login scene, and after the user
 * confirms sends the auth request on a background pool. The auth result comes back through
 * LoginServiceDataBusManager, which is observed at most once per instance while the activity is a
 * LifecycleOwner. The returned code is merged into the common login params and posted via
 * performRequestLogin. On success the result goes to the login page's view model, to a direct
 * sync, or back to the caller as a unionId, and success and failure both record an event and a
 * log.
 */
package com.torlanex.userimpl.ui.login.v2

import android.app.Activity

import androidx.lifecycle.LifecycleOwner

import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.JgjCommonThreadPools
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.torlanex.userimpl.ui.login.LoginActivity
import com.torlanex.userimpl.ui.login.LoginStatus

/**
 * [LoginService] 微信登录实现
 */
internal class WXLoginService : AbstractLoginService() {

    private var mObservedData = false
    /**
     * The same value 3 is also passed to markEvent in onClickLoginMarKEvent.
     */
    override fun loginServiceType(): Int = 3

    override fun performLogin(activity: Activity?, loginParams: Map<String, Any?>?) {
        super.performLogin(activity, loginParams)
        // The observer is registered before the install check, so it stays in place even when no
        // request is sent.
        observeData()
        val wxapi = WXAPIConfig.getWXAPI()
        // A null API or a missing app only shows a toast, and no auth request goes out.
        if (wxapi == null || !wxapi.isWXAppInstalled) {
            JgjCommonToast.instance().showShortToast(activity, "未检测到“微信”应用，请通过手机号登录", -2)
        } else if (activity != null){
            ComplianceAlertConfig.showIfNeeded(
                activity,
                scene = ComplianceAlertConfig.Scene.LOGIN,
                onConfirm = {
                    JgjCommonThreadPools.execute {
                        // This runs on the thread pool, and only after the compliance prompt's
                        // confirm callback fires.
                        wxapi.sendReq(getSendAuthReq())
                    }
                }
            )
        }
    }

    /**
     * 创建微信授权参数
     */
    private fun getSendAuthReq(): SendAuth.Req {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "jgj_wxlogin"
        return req
    }

    /**
     * 监听微信登录结果
     */
    private fun observeData() {
        // Without this guard, repeated taps would add more observers, and one auth result would
        // then fire several login requests.
        if (mObservedData) return
        (mActivity as? LifecycleOwner)?.also { owner ->
            mObservedData = true
            LoginServiceDataBusManager.observeWXLoginResultData(owner) { wechatId ->
                val loginParams = initLoginParams(wechatId)
                requestLogin(loginParams)
            }
        }
    }

    /**
     * 根据微信授权后的结果，初始化微信登录参数
     */
    private fun initLoginParams(wechatId: String): Map<String, Any> {
        val loginParams = getCommonLoginParams()
        with(loginParams) {
            put("code", wechatId)
            // When no app id is configured, an empty string is sent.
            put("appid", LoginServiceConfig.wxAppId ?: "")
        }
        return loginParams
    }

    private fun requestLogin(loginParams: Map<String, Any>) {
        // This is null when the activity is not a LifecycleOwner, and the request is then sent
        // with no loading counter.
        val processTransformer = (mActivity as? LifecycleOwner)?.let {
            LoadingCountProcessTransformer<RespRoot<LoginResultBean>>(
                ActivityLoadingCountProcessor(mActivity, it)
            )
        }
        performRequestLogin(loginParams, processTransformer)
    }

    override fun onLoginSucceed(loginResult: LoginResultBean) {
        // If either flag equals 1, the login is treated as complete; otherwise only the unionId is
        // handed back.
        if (loginResult.yp == 1 || loginResult.bindWXFlag == 1) {
            // On the login page its observer (LoginActivity.initObserve) syncs the login and closes the page.
            val page = (mActivity as? LoginActivity)?.takeIf { !mIsDialog }
            if (page != null) {
                page.mViewModel.loginStatus.value = LoginStatus(
                    uid = loginResult.uid?.toString(), token = loginResult.token, role = loginResult.role,
                    telephone = loginResult.telephone, isNew = loginResult.newUserFlag
                )
            } else {
                LoginServiceUtil.syncLoginSucceedData(loginResult)
            }
        } else {
            val callbackParams = mutableMapOf<String, Any>( "unionId" to  loginResult.unionId.toString())
            mResultCallback?.invoke(callbackParams)
        }
        // A null uid is reported as 0, and isFirst is true only when newUserFlag is 1.
        onClickLoginMarKEvent(loginResult.newUserFlag == 1, true, (loginResult.uid ?: 0).toLong())
        LoginServiceUtil.reportSanYanLoginLog("其他方式登录成功", "12")
    }

    override fun onLoginFailed(failedMsg: String) {
        // An empty message skips the toast, but the event and log are still recorded.
        if (failedMsg.isNotEmpty()) {
            JgjCommonToast.instance()
                .showShortToast(mActivity, failedMsg, -2)
        }
        onClickLoginMarKEvent(isFirst = false, result = false)
        LoginServiceUtil.reportSanYanLoginLog("登录失败: $failedMsg", "14", "0")
    }

    private fun onClickLoginMarKEvent(isFirst: Boolean, result: Boolean, userId: Long = 0L) {
        LoginServiceUtil.markEvent(
            "/login/other/way",
            3,
            isFist = isFirst,
            result = result,
            userId = userId,
            title = "微信登录"
        )
    }
}
