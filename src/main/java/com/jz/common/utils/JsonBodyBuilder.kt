package com.jz.common.utils

import com.jz.basic.json.JsonProxy
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds a JSON request body from key/value pairs, in the order they are added. */
class JsonBodyBuilder private constructor() {
    private val values = LinkedHashMap<String, Any?>()

    fun add(key: String, value: Any?): JsonBodyBuilder = apply { values[key] = value }

    fun build(): RequestBody = JsonProxy.instance().toJson(values).toRequestBody("application/json; charset=utf-8".toMediaType())

    companion object {
        @JvmStatic
        fun create() = JsonBodyBuilder()
    }
}
