package com.torlanex.userimpl.ui.login.v2

/** Settings the login services share. */
object LoginServiceConfig {
    /** The app's id at WeChat's open platform, sent with a WeChat login or binding. */
    @JvmStatic
    var wxAppId: String? = "WX_APP_ID_PLACEHOLDER"

    /** Set at start (PrivacySdkManager, after consent): the one-tap login key and the WeChat app id. */
    @JvmStatic
    fun initConfig(oneKeyLoginKey: String, wxAppId: String) {
        this.wxAppId = wxAppId
    }
}
