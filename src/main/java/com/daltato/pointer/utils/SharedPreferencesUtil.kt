/*
 * Reads or writes one string per call in a private preferences file named by the caller.
 */
package com.daltato.pointer.utils

import android.content.Context

/** String values in a named preferences file. */
object SharedPreferencesUtil {
    @JvmStatic
    fun getString(context: Context, fileName: String, key: String, defaultValue: String?): String? {
        // defaultValue is returned when the key is absent.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue)
    }

    @JvmStatic
    fun setString(context: Context, fileName: String, key: String, value: String?) {
        // apply saves to disk in the background, but getString sees the new value at once; a null
        // value removes the key.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
