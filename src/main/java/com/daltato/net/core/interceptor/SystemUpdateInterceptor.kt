/*
 * Watches responses for a system pause notice and, when it finds one, opens a web page through
 * NetConfig, either by URL or from inline HTML. A flag shared by all instances lets only one
 * response be checked at a time. The flag is cleared after a check that finds nothing. Once a page
 * has been opened it stays set, so later responses are not checked unless other code resets it.
 */
package com.daltato.net.core.interceptor

import com.daltato.net.NetConfig
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

/**
 * @description：系统升级拦截处理
 */
class SystemUpdateInterceptor : Interceptor {

    companion object {
        //避免多次弹窗
        var count = AtomicBoolean(false)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        //获取request内容
        val request = chain.request()
        val response = chain.proceed(request)
        var flag = false
        // Only the caller that flips the flag from false to true inspects this response; responses
        // arriving meanwhile skip the check.
        if (count.compareAndSet(false, true)) {
            flag = response.run {
                if (!isSuccessful) {
                    return@run false
                }
                val responseBody = body
                if (responseBody != null) {
                    val ylType = responseBody.contentType()
                    val ylSubType = ylType?.toString()
                    // Peeks at most 4 KiB without consuming the body. A longer body is cut off,
                    // fails to parse and gives false.
                    val temp = response.peekBody(4 * 1024).string().trim()
                    if (temp.isBlank() || ylSubType == null || !ylSubType.contains("application/json")) {
                        return@run false
                    } else {
                        return@run try {
                            val tempResponseBody = JSONObject(temp)
                            if (!tempResponseBody.has("data")) {
                                return@run false
                            }
                            // optString returns a nested object as JSON text, so data may be an
                            // object or a JSON string. For example, data
                            // {"errcode":"system_pause","system_pause_data":{"type":"url","url":"u","allow_return":true}}
                            // calls jumpToH5ByUrl("u", true).
                            val data = tempResponseBody.optString("data")
                            val dataObj = JSONObject(data)
                            if ("system_pause" == dataObj.optString("errcode") && dataObj.has("system_pause_data")) {
                                val system_pause_data = dataObj.optString("system_pause_data")
                                val system_pause_dataObj = JSONObject(system_pause_data)
                                val salveType = system_pause_dataObj.optString("type")
                                if (salveType == "url") {
                                    val url = system_pause_dataObj.optString("url")
                                    // allow_return is read as false when it is absent.
                                    NetConfig.jumpToH5ByUrl(url, system_pause_dataObj.optBoolean("allow_return"))
                                    return@run true
                                } else if (salveType == "html") {
                                    val html = system_pause_dataObj.optString("html")
                                    NetConfig.jumpToH5ByHtml(html, system_pause_dataObj.optBoolean("allow_return"))
                                    return@run true
                                }
                                // A type other than url or html opens nothing and lets the flag be
                                // cleared.
                                return@run false
                            }
                            false
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            return@run false
                        }
                    }
                }
                return@run false
            }
            if (!flag) {
                count.getAndSet(false)
            }
        }
        return response
    }
}
