package com.jz.common.utils

import com.jz.basic.json.JsonProxy

/** JSON for the common layer's callers: null for an empty or unreadable text. */
object JsonUtil {
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            JsonProxy.instance().fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun toJson(any: Any?): String = JsonProxy.instance().toJson(any)
}
