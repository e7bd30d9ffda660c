/*
 * Copies each top-level key and value of a JSONObject into a HashMap; a null receiver gives null.
 */
package com.daltato.pointer.ktx

import org.json.JSONObject

fun JSONObject?.toHasMap(): HashMap<String, Any?>? {
    this ?: return null
    return HashMap<String, Any?>().apply {
        keys().forEach {
            it ?: return@forEach
            put(it, opt(it))
        }
    }
}
