package com.torlanex.userimpl.ui.login.v2

import android.app.Activity

/**
 * One way of logging in (see [LoginServiceStrategyFactory]): started with [performLogin], it
 * reports what the page must know through the callback given to [onResultCallback].
 */
interface ILoginServiceStrategy {

    /** 1 phone number and code, 2 one-tap (carrier), 3 WeChat; sent as login_mode. */
    fun loginServiceType(): Int

    fun performLogin(activity: Activity?, loginParams: Map<String, Any?>?)

    fun onResultCallback(resultCallback: (resultParams: Map<String, Any?>) -> Unit)

    fun onDestroy()
}
