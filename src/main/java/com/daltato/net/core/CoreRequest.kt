/*
 * Turns the values collected by an IRequestBinder into one blocking Retrofit call and returns the
 * raw response. request reads the method, URL, content type and JSON text from the binder's Bundle
 * and cleans the three parameter maps with filterMap. It then picks a helper by method and, for
 * POST and PUT, by the exact content-type string. Each helper builds the OkHttp body it needs and
 * runs the matching call on ApiFactory.instance.api() with execute(), so the result comes back on
 * the calling thread. Unsupported combinations end in a NetException with code -1, -2 or -3.
 */
package com.daltato.net.core

import android.util.Log
import com.daltato.net.NetConfig
import com.daltato.net.core.pro.ProMultipartBody
import com.daltato.net.core.pro.UploadProgressListener
import com.daltato.net.core.scaffold.IRequestBinder
import com.daltato.net.exception.NetException
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/**
 * Holds no state, so a fresh instance per call behaves the same as a shared one.
 */
class CoreRequest {

    /**
     * Bundle keys that were never set fall back to defaults: GET, NetConfig.getBaseUrl(),
     * form-urlencoded with utf-8, and empty JSON text. For example, a binder holding only method
     * POST and a JSON string still goes to postForm, because the content type defaults to the form
     * type, and the JSON text is ignored.
     */
    fun request(builder: IRequestBinder): Response<ResponseBody> {
        val bundle = builder.getData()
        val method = bundle.getString(KEY_METHOD, "GET")
        val urlOld = bundle.getString(KEY_URL, NetConfig.getBaseUrl())
        val url = urlOld
        val contentType = bundle.getString(KEY_CONTENT_TYPE, "application/x-www-form-urlencoded;charset=utf-8")
        // Filtering here means every helper receives only non-null values under non-empty keys.
        val urlParams = filterMap(builder.urlParams)
        val formBodyParams = filterMap(builder.formParams)
        val headers = filterMap(builder.headers)
        val jsonString = bundle.getString(KEY_JSON_STRING, "") ?: ""
        // Method names are compared exactly and case-sensitively, so "get" reaches the else branch
        // and throws code -1.
        return when (method) {
            "GET" -> get(headers, url!!, urlParams)
            "POST" -> {
                // Content types must equal one of these literals, charset suffix included, so
                // plain "application/json" throws code -2.
                when (contentType) {
                    "application/x-www-form-urlencoded;charset=utf-8" -> postForm(headers, url!!, urlParams, formBodyParams)
                    "application/json;charset=utf-8" -> postJson(headers, url!!, urlParams, jsonString)
                    "multipart/form-data;charset=utf-8" -> {
                        // Only POST accepts multipart, and the file must have been set on the
                        // binder, otherwise code -3 is thrown before any network call.
                        val file = builder.getFile() ?: throw NetException.newException(-3, "file can not be null")
                        return postFilePro(headers, file, url!!, urlParams, formBodyParams, builder.getProgress())
                    }
                    else -> throw NetException.newException(-2, "no such content type: $contentType")
                }
            }
            "PUT" -> {
                // PUT accepts only form and JSON bodies, so a multipart content type falls to the
                // else branch.
                when (contentType) {
                    "application/x-www-form-urlencoded;charset=utf-8" -> putForm(headers, url!!, urlParams, formBodyParams)
                    "application/json;charset=utf-8" -> putJson(headers, url!!, urlParams, jsonString)
                    else -> throw NetException.newException(-2, "no such content type: $contentType")
                }
            }
            "DELETE" -> delete(headers, url!!, urlParams)
            "DOWNLOAD" -> download(headers, url!!, urlParams)
            else -> throw NetException.newException(-1, "no such method: $method")
        }
    }

    /** Drops entries with an empty key, a null value or the "new_base_url" key. */
    private fun filterMap(oldMap: Map<String, String?>): Map<String, String> {
        // Builds a new map and leaves the binder's map untouched. For example, {"a" to "1", "" to
        // "2", "b" to null} becomes {"a" to "1"}.
        return mutableMapOf<String, String>().apply {
            oldMap.forEach { (key, value) ->
                if (key.isNotEmpty() && value != null && key != "new_base_url") put(key, value)
            }
        }
    }


    /**
     * Query values travel in urlParams and headers are sent as given.
     */
    private fun get(headers: Map<String, String>, url: String, urlParams: Map<String, String>): Response<ResponseBody> {
        return ApiFactory.instance.api().get(headers, url, urlParams).execute()
    }

    private fun delete(headers: Map<String, String>, url: String, urlParams: Map<String, String>): Response<ResponseBody> {
        return ApiFactory.instance.api().delete(headers, url, urlParams).execute()
    }

    private fun postForm(headers: Map<String, String>, url: String, urlParams: Map<String, String>, formBodyParams: Map<String, String>): Response<ResponseBody> {
        // With no form params the builder still produces an empty form body rather than failing.
        val formBody = FormBody.Builder().also { builder -> formBodyParams.map { (k, v) -> builder.add(k, v) } }.build()
        return ApiFactory.instance.api().post(headers, url, urlParams, formBody).execute()
    }

    private fun postJson(headers: Map<String, String>, url: String, urlParams: Map<String, String>, jsonString: String): Response<ResponseBody> {
        // The JSON text is sent unchanged, so an empty string yields an empty body carrying the
        // JSON media type.
        val body = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), jsonString)
        return ApiFactory.instance.api().post(headers, url, urlParams, body).execute()
    }

    /**
     * Sends the file as form part "file" next to the text parts through the api's postFile call,
     * with no progress reporting.
     */
    private fun postFile(headers: Map<String, String>, file: File, url: String, urlParams: Map<String, String>, formBodyParams: Map<String, String>): Response<ResponseBody> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        filterMap(formBodyParams).map { (k, v) -> builder.addFormDataPart(k, v) }
        val multiBody = builder.addPart(
            MultipartBody.Part.createFormData(
                "file", file.name ?: "", RequestBody.create(
                    "image/*".toMediaTypeOrNull(), file
                )
            )
        ).build()
        return ApiFactory.instance.api().postFile(headers, url, urlParams, multiBody).execute()
    }

    private fun postFilePro(
        headers: Map<String, String>,
        file: File,
        url: String,
        urlParams: Map<String, String>,
        formBodyParams: Map<String, String>,
        progress: (Long, String) -> Unit = { _, _ -> }
    ): Response<ResponseBody> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        filterMap(formBodyParams).map { (k, v) -> builder.addFormDataPart(k, v) }
        val part = MultipartBody.Part.createFormData(
            "file", file.name ?: "", RequestBody.create(
                "image/*".toMediaTypeOrNull(), file
            )
        )
        Log.e("文件总长度", "${part.body.contentLength()},${file.length()}")
        val multiBody = builder.addPart(part).build()
        return ApiFactory.instance.api().post(headers, url, urlParams, ProMultipartBody(multiBody, object : UploadProgressListener{

            override fun onProgress(pro: Long) {
                progress(pro, file.absolutePath)
            }
        })).execute()
    }

    private fun putForm(headers: Map<String, String>, url: String, urlParams: Map<String, String>, formBodyParams: Map<String, String>): Response<ResponseBody> {
        val formBody = FormBody.Builder().also { builder -> formBodyParams.map { (k, v) -> builder.add(k, v) } }.build()
        return ApiFactory.instance.api().put(headers, url, urlParams, formBody).execute()
    }

    private fun putJson(headers: Map<String, String>, url: String, urlParams: Map<String, String>, jsonString: String): Response<ResponseBody> {
        val body = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), jsonString)
        return ApiFactory.instance.api().put(headers, url, urlParams, body).execute()
    }

    private fun download(headers: Map<String, String>, url: String, urlParams: Map<String, String>): Response<ResponseBody> {
        // The api's downLoad takes the URL first, unlike the other calls. The body comes back
        // unread, so the caller is the one that consumes it.
        return ApiFactory.instance.api().downLoad(url, headers, urlParams).execute()
    }

    companion object {
        /**
         * Bundle keys written by CoreRequestBuilder and read back by request.
         */
        const val KEY_METHOD = "method"
        const val KEY_URL = "url"
        const val KEY_CONTENT_TYPE = "content-type"
        const val KEY_JSON_STRING = "json_string"
    }
}
