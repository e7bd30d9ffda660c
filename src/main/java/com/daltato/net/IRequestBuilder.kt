package com.daltato.net

import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Builds one request of the core layer (see CoreRequestBuilder.create()): address, method, content
 * type, parameters, headers, body, then request() sends it.
 */
interface IRequestBuilder {
    fun url(url: String): IRequestBuilder
    fun method(method: String): IRequestBuilder
    fun contentType(contentType: String): IRequestBuilder
    fun addFormParam(k: String, v: String?): IRequestBuilder
    fun addFormParams(parameters: Map<String, String>): IRequestBuilder
    fun addUrlParam(k: String, v: String?): IRequestBuilder
    fun addUrlParams(parameters: Map<String, String>): IRequestBuilder
    fun addHeader(k: String, v: String?): IRequestBuilder
    fun addHeaders(headers: Map<String, String>): IRequestBuilder
    fun setFile(file: File?): IRequestBuilder
    fun setJsonString(jsonString: String?): IRequestBuilder
    suspend fun request(): Response<ResponseBody>
    suspend fun setProgress(progress: (Long, String) -> Unit): IRequestBuilder
}
