package com.daltato.net.utils

import com.daltato.net.core.CoreRequestBuilder
import com.daltato.net.exception.NetException
import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * One-call requests through the core layer (CoreRequestBuilder), the answer read with Gson as
 * objType (a String objType gets the body's text as it is). An HTTP failure throws NetException
 * with the status code. The calls block the calling thread: call them on an IO dispatcher.
 */
object RequestUtils {

    suspend fun <T> doGet(
        url: String,
        params: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        objType: Type
    ): T? {
        val response = CoreRequestBuilder.create().url(url).method("GET")
            .addUrlParams(params).addHeaders(headers).request()
        return parse(response, objType)
    }

    suspend fun <T> doPostJson(
        url: String,
        headers: Map<String, String> = emptyMap(),
        data: String?,
        objType: Type
    ): T? {
        val response = CoreRequestBuilder.create().url(url).method("POST")
            .contentType("application/json;charset=utf-8").addHeaders(headers).setJsonString(data).request()
        return parse(response, objType)
    }

    private fun <T> parse(response: Response<ResponseBody>, objType: Type): T? {
        if (!response.isSuccessful) {
            response.errorBody()?.close()
            throw NetException.createException(response.code(), response.message())
        }
        val text = response.body()?.use { it.string() } ?: return null
        @Suppress("UNCHECKED_CAST")
        if (objType == String::class.java) return text as T
        return Gson().fromJson<T>(text, objType)
    }
}
