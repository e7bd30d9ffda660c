package com.jz.common.utils

import com.google.gson.JsonParser

/** Sends what a login answered to the log service, without the session handed out. */
object TokenLogReportHelper {

    @JvmStatic
    fun sendLoginInfoLog(loginInfo: String?) {
        // The session ("token") stays out of the logs: whoever reads them could take it over.
        val info = runCatching { JsonParser.parseString(loginInfo).asJsonObject.apply { remove("token") }.toString() }
        LogProducerUtil.getInstance().setLevel(LogProducerUtil.LogLevel.INFO)
            .putContent("event", "login_info")
            .putContent("login_info", info.getOrDefault(""))
            .sendLog()
    }
}
