package com.jz.common.net

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jz.common.BaseCommonApplication

/**
 * The grayscale (A/B) routing headers the backend gives at login: requests carry them (see
 * ApiGrayscaleTestInterceptor) so the backend can route this user to a test version. They hold
 * for the session; fixedCache keeps the current ones across restarts (as after an update).
 */
class ApiGrayscaleTester private constructor() {
    private val headers = LinkedHashMap<String, String?>()

    init {
        prefs()?.getString(KEY, null)?.let { json ->
            try {
                val saved: Map<String, String?> = Gson().fromJson(json, object : TypeToken<Map<String, String?>>() {}.type)
                headers.putAll(saved)
            } catch (_: RuntimeException) {
            }
        }
    }

    /** Replaces the headers with [map] (null values are kept and sent empty). */
    @Synchronized
    fun resetHeader(map: Map<String, String?>?) {
        headers.clear()
        map?.let { headers.putAll(it) }
    }

    /** The headers now in force. */
    @Synchronized
    fun headers(): Map<String, String?> = LinkedHashMap(headers)

    /** Keeps the current headers so that they hold after a restart. */
    @Synchronized
    fun fixedCache() {
        prefs()?.edit()?.putString(KEY, Gson().toJson(headers))?.apply()
    }

    private fun prefs() = BaseCommonApplication.getInstance()?.getSharedPreferences("api_grayscale", Context.MODE_PRIVATE)

    companion object {
        private const val KEY = "headers"
        private val INSTANCE by lazy { ApiGrayscaleTester() }

        @JvmStatic
        fun getInstance(): ApiGrayscaleTester = INSTANCE

        @JvmStatic
        fun getSInstance(): ApiGrayscaleTester = INSTANCE
    }
}
