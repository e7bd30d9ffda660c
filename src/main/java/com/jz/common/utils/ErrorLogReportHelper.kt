package com.jz.common.utils

/** Sends an error of a flow (its type, code, text, level and whether signed in) to the log service. */
object ErrorLogReportHelper {

    @JvmStatic
    fun sendErrorLog(type: String, errorCode: Int?, errorInfo: String?, levelCode: String?, isLogin: String?) {
        LogProducerUtil.getInstance().setLevel(LogProducerUtil.LogLevel.ERROR)
            .putContent("event", type)
            .putContent("error_code", errorCode?.toString().orEmpty())
            .putContent("error_info", errorInfo.orEmpty())
            .putContent("level_code", levelCode.orEmpty())
            .putContent("is_login", isLogin.orEmpty())
            .sendLog()
    }
}
