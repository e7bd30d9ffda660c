package com.daltato.pointer.ali

/**
 * Builds the body of a log store's web-tracking request: one log of the added key/values under
 * "__logs__", with the topic and source when given.
 */
class AliYunDataBuilder {
    private val log = LinkedHashMap<String, Any?>()
    private var topic: String? = null
    private var source: String? = null

    fun addProperties(key: String, value: Any?): AliYunDataBuilder {
        log[key] = value
        return this
    }

    fun fromSetting(topic: String?, source: String?): AliYunDataBuilder {
        this.topic = topic
        this.source = source
        return this
    }

    fun build(): Map<String, Any?> {
        val body = LinkedHashMap<String, Any?>()
        body["__topic__"] = topic ?: ""
        body["__source__"] = source ?: ""
        body["__logs__"] = listOf(log)
        return body
    }
}
