package com.daltato.net

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The envelope of the encrypted API: {"code": 0, "message": "...", "data": ...}. An encrypted
 * answer carries data as a string (the AES text); the interceptors decrypt it into newData. Written
 * back to JSON, newData stands in data's place, so readers after the interceptors get the plain
 * payload under "data".
 */
@JsonAdapter(EncryptBaseEntity.AdapterFactory::class)
class EncryptBaseEntity<T> {
    var code: Int = 0
    var message: String? = null
    /** As received: a String when the payload is encrypted, else the payload's JSON tree. */
    var data: T? = null
    /** The decrypted payload. */
    var newData: JsonElement? = null

    internal class AdapterFactory : TypeAdapterFactory {
        override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R> {
            @Suppress("UNCHECKED_CAST")
            return Adapter(gson) as TypeAdapter<R>
        }
    }

    private class Adapter(private val gson: Gson) : TypeAdapter<EncryptBaseEntity<Any?>>() {
        override fun write(out: JsonWriter, value: EncryptBaseEntity<Any?>?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            out.name("code").value(value.code.toLong())
            out.name("message")
            if (value.message == null) out.nullValue() else out.value(value.message)
            out.name("data")
            val data = value.newData ?: value.data?.let { it as? JsonElement ?: gson.toJsonTree(it) }
            if (data == null) out.nullValue() else gson.toJson(data, out)
            out.endObject()
        }

        override fun read(reader: JsonReader): EncryptBaseEntity<Any?>? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            val tree = JsonParser.parseReader(reader).asJsonObject
            return EncryptBaseEntity<Any?>().apply {
                tree.get("code")?.takeIf { it.isJsonPrimitive }?.let { code = it.asInt }
                tree.get("message")?.takeIf { it.isJsonPrimitive }?.let { message = it.asString }
                val d = tree.get("data")
                data = when {
                    d == null || d.isJsonNull -> null
                    d.isJsonPrimitive && d.asJsonPrimitive.isString -> d.asString
                    else -> d
                }
            }
        }
    }
}
