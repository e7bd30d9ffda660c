package com.daltato.pointer.point.impl

import com.daltato.pointer.point.IPointer
import org.json.JSONObject

/**
 * An event with a name and properties built up by chained calls. A null value is not put (org.json
 * drops a key put with null).
 */
open class IPointerImpl(private val eventName: String) : IPointer {

    private val properties = JSONObject()

    override fun getName(): String = eventName

    override fun getProperties(): JSONObject = properties

    fun addProperties(key: String, value: Any?): IPointerImpl {
        properties.put(key, value)
        return this
    }

    fun addProperties(json: JSONObject?): IPointerImpl {
        json?.keys()?.forEach { properties.put(it, json.opt(it)) }
        return this
    }

    fun addStringParam(key: String, value: String?): IPointerImpl = addProperties(key, value)

    fun addIntParam(key: String, value: Int): IPointerImpl = addProperties(key, value)

    fun addLongParam(key: String, value: Long): IPointerImpl = addProperties(key, value)

    fun addBooleanParam(key: String, value: Boolean): IPointerImpl = addProperties(key, value)
}
