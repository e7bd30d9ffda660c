package com.jz.basic.network.exception

import com.google.gson.JsonParseException
import com.jz.basic.keel.error.BusinessException
import org.json.JSONException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLException

/**
 * Turns a failure of a request into the sentence the user is shown.
 */
object ExceptionManager {

    @JvmStatic
    fun getExceptionMsg(throwable: Throwable?): String {
        return when (throwable) {
            null -> "未知错误"
            is BusinessException -> throwable.msg ?: ""
            is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络后重试"
            is SocketTimeoutException -> "网络连接超时，请稍后重试"
            is SSLException -> "证书验证失败"
            is JsonParseException, is JSONException, is ParseException -> "数据解析错误"
            else -> when {
                // retrofit2.HttpException, without a compile dependency on retrofit
                throwable.javaClass.name == "retrofit2.HttpException" -> "服务器异常，请稍后重试"
                throwable is IOException -> "网络异常，请检查网络后重试"
                else -> "未知错误"
            }
        }
    }

    /** True for failures of the connection itself (no network, timeout, server unreachable). */
    @JvmStatic
    fun isNetError(throwable: Throwable?): Boolean {
        return throwable is IOException || throwable?.javaClass?.name == "retrofit2.HttpException"
    }
}
