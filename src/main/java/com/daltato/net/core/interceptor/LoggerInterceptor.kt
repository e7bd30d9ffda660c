/*
 * Builds one log entry per call from the request URL, headers and body, then runs the request. It
 * reads a copy of any JSON response, decrypting its data field where one is present, both to show
 * it and to decide whether the call succeeded. The success flag chooses info or error output.
 * Requests to the pointer log store always go to a separate pointer log. Curl text is added only
 * in debug builds on the normal path, but always when the call throws, and the exception is then
 * rethrown.
 */
package com.daltato.net.core.interceptor

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.daltato.data.net.daltato.JavaNetEntity
import com.daltato.data.net.daltato.NetRequestInfo
import com.daltato.data.protocol.BaseEntity
import com.daltato.net.EncryptBaseEntity
import com.daltato.net.core.interceptor.curl.CurlBuilder
import com.daltato.net.core.interceptor.curl.Options
import com.daltato.net.encrypt.EncryptUtil
import com.daltato.net.utils.NetLogUtils
import com.daltato.utils.log.LogUtil
import com.daltato.utils.system.AppRuntimeUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class LoggerInterceptor : Interceptor {

    companion object {
        private const val DEFAULT_DELIMITER = " "
        /**
         * 10 MiB (10 × 1024 × 1024 = 10,485,760 bytes), passed to CurlBuilder as its limit
         * argument.
         */
        private const val DEFAULT_LIMIT = 10L * 1024 * 1024
        //消息体中是json格式
        private const val JSON_TAG = "application/json"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        //获取request内容
        val request = chain.request()
        //拼接发出去的数据内容
        val logBuilder = StringBuilder()
        logBuilder.append("\n")
            //请求地址
            .append("request url: ")
            .append(
                request.url.toString().replace("http:", "daltato:").replace("https:", "daltato:")
            )
            .append("\n")
            //请求header
            .append("request headers: ")
            .append(NetLogUtils.map2String(request.headers.toMap()))
        //日志平台地址，走单独的日志打印
        val isPointerDomain = request.url.toString().startsWith(
            "http://pointer-log.example/logstores"
        )
        //请求体
        request.body?.apply {
            val requestBuffer = Buffer()
            writeTo(requestBuffer)
            // Bodies that are neither JSON nor form data are still written into the buffer, but
            // the log shows a placeholder instead of their content.
            if (!isJsonBody(contentType()) && this !is FormBody) {
                logBuilder.append("request body: 过长的请求参数不执行打印")
            } else {
                var result = requestBuffer.readString(Charsets.UTF_8)
                if (result.isNotEmpty()) {
                    val url = request.url
                    val host = "${url.scheme}://${url.host}/".trim()
                    // Request bodies to hosts starting with "wmc" are passed through
                    // EncryptUtil.decrypt for the log, and a null result is logged as empty text.
                    if (host.startsWith("http://wmc") || host.startsWith("https://wmc")) {
                        result = EncryptUtil.decrypt(result) ?: ""
                    }
                }
                logBuilder.append("request body: ")
                logBuilder.append(result)
            }
        }
        val responseText = StringBuilder()
        responseText.append("\t")
        return try {
            //执行请求
            val response = chain.proceed(request)
            val body = response.body
            // Starts as the HTTP status result and keeps that value when the body is closed or is
            // not JSON.
            var rs = response.isSuccessful
            body?.apply {
                if (source().isOpen) {
                    if (isJsonBody(contentType())) {
                        //获取content的文本
                        val source = source()
                        //缓冲整个body到外设中
                        source.request(Long.MAX_VALUE)
                        val requestBuffer = source.buffer
                        //克隆到新的buffer中
                        val cloneBuffer = requestBuffer.clone()
                        // The whole body is buffered and a clone is read, so the original bytes
                        // stay unconsumed for whoever reads the response later.
                        var data = cloneBuffer.readString(Charsets.UTF_8)
                        val gson: Gson = Gson().newBuilder().create()
                        try {
                            // First tries the encrypted envelope, where success means code 0 or
                            // 200. A string data field is decrypted and re-parsed into newData as
                            // an object, or as an array if that throws. The whole envelope is then
                            // re-serialized for the log.
                            val result: EncryptBaseEntity<*> =
                                gson.fromJson(data, EncryptBaseEntity::class.java)
                            rs = isWorkAssistRequestSuccess(result)
                            if (result.data != null && result.data is String) {
                                val resultData = EncryptUtil.decrypt(result.data as String)
                                try {
                                    result.newData = JsonParser.parseString(resultData).asJsonObject
                                } catch (ex: Exception) {
                                    result.newData = JsonParser.parseString(resultData).asJsonArray
                                }
                                data = gson.toJson(result)
                            }
                        } catch (ex: Exception) {
                            LogUtil.print(ex.message)
                            // These fallbacks run only when the first attempt throws, including
                            // during decryption or re-parsing. Success then comes from isOK on the
                            // first shape that parses, and is false if neither parses.
                            try {
                                val daltatoResponseBean: NetRequestInfo<Any> = gson.fromJson(
                                    data,
                                    object : TypeToken<NetRequestInfo<Any>>() {}.type
                                )
                                rs = isDaltatoRequestSuccess(daltatoResponseBean)
                            } catch (exc: Exception) {
                                try {
                                    val javaEntity: JavaNetEntity<Any> = gson.fromJson(
                                        data,
                                        object : TypeToken<JavaNetEntity<Any>>() {}.type
                                    )
                                    rs = isDaltatoRequestSuccess(javaEntity)
                                } catch (exce: Exception) {
                                    LogUtil.print(exce.message)
                                    rs = false
                                }
                            }
                        }
                        responseText.append(data)
                    } else {
                        // This placeholder is appended to the request text, so the response
                        // section stays empty for non-JSON bodies.
                        logBuilder.append("过长的响应内容不执行打印")
                    }
                }
            }
            // Pointer log requests ignore the success flag and always print through
            // printPointerLog.
            if (isPointerDomain) {
                //日志指针请求，走单独的log打印逻辑
                NetLogUtils.printPointerLog("👇====request====👇")
                if (AppRuntimeUtils.isDebug()) {
                    NetLogUtils.printPointerLog(getCurlBuilder(request).build())
                }
                NetLogUtils.printPointerLog(logBuilder.toString())
                NetLogUtils.printPointerLog("response: ")
                NetLogUtils.printPointerLog(responseText.toString())
                NetLogUtils.printPointerLog("👆====END====👆")
            } else {
                if (rs) {
                    NetLogUtils.printInfo("👇====request====👇")
                    if (AppRuntimeUtils.isDebug()) {
                        NetLogUtils.printInfo(getCurlBuilder(request).build())
                    }
                    NetLogUtils.printInfo(logBuilder.toString())
                    NetLogUtils.printInfo("response: ")
                    NetLogUtils.printInfo(responseText.toString())
                    NetLogUtils.printInfo("👆====END====👆")
                } else {
                    NetLogUtils.printError("👇====request====👇")
                    if (AppRuntimeUtils.isDebug()) {
                        NetLogUtils.printError(getCurlBuilder(request).build())
                    }
                    NetLogUtils.printError(logBuilder.toString())
                    NetLogUtils.printError("response: ")
                    NetLogUtils.printError(responseText.toString())
                    NetLogUtils.printError("👆====END====👆")
                }
            }
            response
        } catch (e: Exception) {
            // On failure the exception message replaces the response text. Pointer log requests
            // instead print whatever response text was gathered before the throw.
            if (!isPointerDomain) {
                NetLogUtils.printError("👇====request====👇")
                NetLogUtils.printError(getCurlBuilder(request).build())
                NetLogUtils.printError(logBuilder.toString())
                NetLogUtils.printError("response: ")
                NetLogUtils.printError(e.message ?: "request error")
                NetLogUtils.printError("👆====END====👆")
            } else {
                NetLogUtils.printPointerLog("👇====request====👇")
                NetLogUtils.printPointerLog(getCurlBuilder(request).build())
                NetLogUtils.printPointerLog(logBuilder.toString())
                NetLogUtils.printPointerLog("response: ")
                NetLogUtils.printPointerLog(responseText.toString())
                NetLogUtils.printPointerLog("👆====END====👆")
            }
            // Rethrown after logging, so callers still see the failure.
            throw e
        }
    }

    private fun isDaltatoRequestSuccess(daltaToBaseEntity: BaseEntity<*>?): Boolean {
        // A null entity counts as failure; otherwise BaseEntity.isOK decides.
        if (daltaToBaseEntity == null) return false
        return daltaToBaseEntity.isOK()
    }

    private fun isWorkAssistRequestSuccess(resultBean: EncryptBaseEntity<*>): Boolean {
        return resultBean.code == 0 || resultBean.code == 200
    }

    private fun getCurlBuilder(request: Request): CurlBuilder {
        return CurlBuilder(
            request,
            DEFAULT_LIMIT,
            ArrayList(), Options.EMPTY,
            DEFAULT_DELIMITER
        )

    }

    /**
     * A prefix check, so "application/json; charset=utf-8" matches, while "text/json" and a
     * missing content type do not.
     */
    private fun isJsonBody(mediaType: MediaType?): Boolean {
        if (mediaType == null) return false
        return mediaType.toString().startsWith(JSON_TAG)
    }

}
