package com.jz.meerkat.model.bean

/**
 * The parameters of one analytics event, in the order they were added. append returns the map so
 * calls chain.
 */
class MeerkatMap : LinkedHashMap<String, Any?>() {
    fun append(key: String, value: Any?): MeerkatMap {
        put(key, value)
        return this
    }

    fun appendAll(from: Map<String, Any?>?): MeerkatMap {
        from?.let { putAll(it) }
        return this
    }
}
