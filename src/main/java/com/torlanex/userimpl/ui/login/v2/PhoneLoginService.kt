package com.torlanex.userimpl.ui.login.v2

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * [ILoginServiceStrategy] 手机号+验证码登录实现 (type 1). Takes "phoneNum" and
 * "verificationCode" (and, when binding WeChat, "unionId" and "appid"); a successful login is
 * handed to the login service and closes the login page.
 */
internal class PhoneLoginService : AbstractLoginService() {

    private var mMarkEventTitle: String = "登录"

    override fun loginServiceType(): Int = 1

    override fun performLogin(activity: Activity?, loginParams: Map<String, Any?>?) {
        super.performLogin(activity, loginParams)
        val phone = loginParams?.get("phoneNum")?.toString().orEmpty()
        val code = loginParams?.get("verificationCode")?.toString().orEmpty()
        mMarkEventTitle = loginParams?.get("markEventTitle")?.toString() ?: mMarkEventTitle
        val params = getCommonLoginParams()
        params["tel"] = phone
        params["code"] = code
        // Binding a WeChat account that has no phone yet sends the WeChat result along.
        loginParams?.get("unionId")?.toString()?.takeIf { it.isNotEmpty() }?.let {
            params["union_id"] = it
            params["appid"] = loginParams["appid"]?.toString().orEmpty()
        }
        val transformer = (mActivity as? LifecycleOwner)?.let {
            LoadingCountProcessTransformer<RespRoot<LoginResultBean>>(ActivityLoadingCountProcessor(mActivity, it))
        }
        performRequestLogin(params, transformer)
    }

    override fun onLoginSucceed(loginResult: LoginResultBean) {
        LoginServiceUtil.syncLoginSucceedData(loginResult)
        LoginServiceUtil.markEvent(
            "/login/mobile", 2, loginResult.newUserFlag == 1, true, (loginResult.uid ?: 0).toLong(), mMarkEventTitle
        )
        mResultCallback?.invoke(mapOf("login_result" to true))
        // The page closes only when it was opened for this login, not for a dialog on another page.
        if (!mIsDialog) {
            mActivity?.finish()
        }
    }

    override fun onLoginFailed(failedMsg: String) {
        if (failedMsg.isNotEmpty()) {
            JgjCommonToast.instance().showShortToast(mActivity, failedMsg, -2)
        }
        LoginServiceUtil.markEvent("/login/mobile", 2, false, false, 0L, mMarkEventTitle)
        mResultCallback?.invoke(mapOf("login_result" to false))
    }
}
