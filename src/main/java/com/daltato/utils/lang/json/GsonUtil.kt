package com.daltato.utils.lang.json

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * One shared Gson for turning values into JSON and back.
 */
object GsonUtil {

    private val gson = Gson()

    /** Null in gives "null", as Gson writes it. */
    @JvmStatic
    fun toJson(obj: Any?): String? = gson.toJson(obj)

    /**
     * Reads [json] as [type]; blank or malformed JSON gives null instead of throwing.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
