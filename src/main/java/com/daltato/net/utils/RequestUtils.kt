package com.daltato.net.utils

import com.daltato.net.core.CoreRequestBuilder
import com.daltato.net.exception.NetException
import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * One-call requests through the core layer (CoreRequestBuilder), the answer read with Gson as
 * objType (a String objType gets the body's text as it is). A request that fails (no network, an
 * HTTP failure: NetException with the status code) answers null, as its callers send and forget
 * (the analytics log's commits run in GlobalScope with no handler). The calls block the calling
 * thread: call them on an IO dispatcher.
 */
object RequestUtils {

    suspend fun <T> doGet(
        url: String,
        params: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        objType: Type
    ): T? {
        return answer(objType) {
            CoreRequestBuilder.create().url(url).method("GET").addUrlParams(params).addHeaders(headers).request()
        }
    }

    suspend fun <T> doPostJson(
        url: String,
        headers: Map<String, String> = emptyMap(),
        data: String?,
        objType: Type
    ): T? {
        return answer(objType) {
            CoreRequestBuilder.create().url(url).method("POST")
                .contentType("application/json;charset=utf-8").addHeaders(headers).setJsonString(data).request()
        }
    }

    private inline fun <T> answer(objType: Type, send: () -> Response<ResponseBody>): T? =
        try {
            parse(send(), objType)
        } catch (e: Exception) {
            e.printStackTrace()
            null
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
