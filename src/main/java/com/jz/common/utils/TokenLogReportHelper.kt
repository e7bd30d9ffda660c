package com.jz.common.utils

/** Sends what a login answered (the session handed out) to the log service. */
object TokenLogReportHelper {

    @JvmStatic
    fun sendLoginInfoLog(loginInfo: String?) {
        LogProducerUtil.getInstance().setLevel(LogProducerUtil.LogLevel.INFO)
            .putContent("event", "login_info")
            .putContent("login_info", loginInfo.orEmpty())
            .sendLog()
    }
}
