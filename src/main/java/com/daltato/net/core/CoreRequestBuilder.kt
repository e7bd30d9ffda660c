/*
 * Collects the pieces of one HTTP request through chained setters, then hands itself to a new
 * CoreRequest as the IRequestBinder that reads them back. Scalar settings (URL, method, content
 * type, JSON text) go into a Bundle under CoreRequest's keys. Parameters and headers go into three
 * mutable maps, and the file and progress callback into private fields. Setters must run before
 * request(), which reads every value at call time; instances come only from create().
 */
package com.daltato.net.core

import android.os.Bundle
import com.daltato.net.IRequestBuilder
import com.daltato.net.core.scaffold.IRequestBinder
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

class CoreRequestBuilder private constructor() : IRequestBuilder, IRequestBinder {

    companion object {

        fun create(): IRequestBuilder {
            return CoreRequestBuilder()
        }
    }

    /**
     * Read only for multipart POST, where null makes request throw code -3.
     */
    private var selectedFile: File? = null
    /**
     * Starts as a no-op, so an upload without setProgress still has a callback to call.
     */
    private var progressValue: (Long, String) -> Unit = { _, _ -> }
    /**
     * Null values are kept here and dropped later by CoreRequest's filterMap, and setting a key
     * again replaces its value.
     */
    override val urlParams: MutableMap<String, String?> = mutableMapOf()
    override val formParams: MutableMap<String, String?> = mutableMapOf()
    override val headers: MutableMap<String, String?> = mutableMapOf()
    private val mBundle: Bundle = Bundle()

    private fun build(): CoreRequest {
        return CoreRequest()
    }

    override fun getData(): Bundle = mBundle

    override fun getFile(): File? = selectedFile

    override fun getProgress(): (Long, String) -> Unit = this.progressValue

    override fun url(url: String): IRequestBuilder {
        // An empty URL is ignored, so any earlier URL stays; if none was set, CoreRequest falls
        // back to the base URL.
        if (url.isNotEmpty()) mBundle.putString(CoreRequest.KEY_URL, url)
        return this
    }

    override fun method(method: String): IRequestBuilder {
        if (method.isNotEmpty()) mBundle.putString(CoreRequest.KEY_METHOD, method)
        return this
    }

    override fun contentType(contentType: String): IRequestBuilder {
        if (contentType.isNotEmpty()) mBundle.putString(CoreRequest.KEY_CONTENT_TYPE, contentType)
        return this
    }

    /**
     * Returns the concrete type, which still chains. Empty keys are skipped, while a null value is
     * stored.
     */
    override fun addFormParam(k: String, v: String?): CoreRequestBuilder {
        if (k.isNotEmpty()) {
            formParams[k] = v
        }
        return this
    }

    /**
     * Merges into formParams, and incoming values overwrite existing keys.
     */
    override fun addFormParams(parameters: Map<String, String>): IRequestBuilder {
        parameters.forEach {
            if (it.key.isNotEmpty()) {
                formParams[it.key] = it.value
            }
        }
        return this
    }

    override fun addUrlParam(k: String, v: String?): IRequestBuilder {
        if (k.isNotEmpty()) {
            urlParams[k] = v
        }
        return this
    }

    override fun addUrlParams(parameters: Map<String, String>): IRequestBuilder {
        parameters.forEach {
            if (it.key.isNotEmpty()) {
                urlParams[it.key] = it.value
            }
        }
        return this
    }

    override fun addHeader(k: String, v: String?): IRequestBuilder {
        if (k.isNotEmpty()) {
            headers[k] = v
        }
        return this
    }

    override fun addHeaders(headers: Map<String, String>): IRequestBuilder {
        headers.forEach {
            if (it.key.isNotEmpty()) {
                this.headers[it.key] = it.value
            }
        }
        return this
    }

    override fun setFile(file: File?): IRequestBuilder {
        this.selectedFile = file
        return this
    }

    override fun setJsonString(jsonString: String?): IRequestBuilder {
        // Null or empty text leaves the key unset, so request sees an empty string.
        if (!jsonString.isNullOrEmpty()) mBundle.putString(CoreRequest.KEY_JSON_STRING, jsonString)
        return this
    }

    /**
     * Each call builds a fresh CoreRequest and passes this builder as the binder, and the call
     * inside blocks until the response arrives.
     */
    override suspend fun request(): Response<ResponseBody> {
        return build().request(this)
    }

    /**
     * The callback receives the progress value and the uploaded file's absolute path.
     */
    override suspend fun setProgress(progress: (Long, String) -> Unit): IRequestBuilder {
        this.progressValue = progress
        return this
    }
}
