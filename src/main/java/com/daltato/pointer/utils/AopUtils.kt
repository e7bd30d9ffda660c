package com.daltato.pointer.utils

import org.json.JSONObject

object AopUtils {
    /**
     * Copies every key of [source] into [dest], the source's value winning. A key of dest that
     * differs from a source key only in letter case is removed first, so one property is never
     * sent twice under two spellings. Returns [dest].
     */
    @JvmStatic
    fun mergeJSONObjectCheckRepeat(source: JSONObject?, dest: JSONObject): JSONObject {
        source ?: return dest
        val sourceKeys = source.keys().asSequence().toList()
        for (key in sourceKeys) {
            val repeated = dest.keys().asSequence().filter { it != key && it.equals(key, ignoreCase = true) }.toList()
            repeated.forEach { dest.remove(it) }
            dest.put(key, source.opt(key))
        }
        return dest
    }
}
