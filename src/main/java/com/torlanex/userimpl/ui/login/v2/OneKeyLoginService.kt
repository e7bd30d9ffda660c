package com.torlanex.userimpl.ui.login.v2

import android.app.Activity
import android.content.Intent
import com.torlanex.userimpl.ui.login.LoginActivity

/**
 * [ILoginServiceStrategy] 一键登录 (type 2). The carrier's one-tap sign-in needs the SIM's own
 * network, which this program cannot reach, so it opens the phone-number login page, the way the
 * one-tap flow does when the carrier's page is not available. The caller's callback gets
 * "one_key_login_result" false: no one-tap login took place.
 */
internal class OneKeyLoginService : AbstractLoginService() {

    override fun loginServiceType(): Int = 2

    override fun performLogin(activity: Activity?, loginParams: Map<String, Any?>?) {
        super.performLogin(activity, loginParams)
        val host = activity ?: topActivity ?: return
        host.startActivity(Intent(host, LoginActivity::class.java).putExtra("from_login_dialog", mIsDialog))
        mResultCallback?.invoke(mapOf("one_key_login_result" to false))
    }

    override fun onLoginSucceed(loginResult: LoginResultBean) {
        LoginServiceUtil.syncLoginSucceedData(loginResult)
    }

    override fun onLoginFailed(failedMsg: String) {
    }
}
