package com.hcs.uclient.utils

import android.content.Context
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager

/**
 * The old app's key-value helper, kept on the data store (DataStoreProxy: one SharedPreferences file
 * per store name). A call without a store name uses the app's own store, "jlongg", the one the other
 * calls name. A value reads back as the type of the default given.
 */
object SPUtils {
    private const val FILE_NAME = "jlongg"

    @JvmStatic
    fun put(context: Context?, key: String, value: Any?, name: String?) {
        DataStoreProxy.instance().putValue(key, value, name ?: FILE_NAME)
    }

    @JvmStatic
    fun put(key: String, value: Any?) = put(null, key, value, FILE_NAME)

    @JvmStatic
    operator fun get(context: Context?, key: String, defaultValue: Any, name: String?): Any? =
        DataStoreProxy.instance().getValue(key, defaultValue, name ?: FILE_NAME)

    @JvmStatic
    fun get(key: String, defaultValue: Any): Any? = get(null, key, defaultValue, FILE_NAME)

    @JvmStatic
    fun getString(key: String, defaultValue: String, name: String?): String =
        get(null, key, defaultValue, name) as? String ?: defaultValue

    /** The key of a value kept per user: the key with the signed-in user's id. */
    @JvmStatic
    fun getKeyWithUid(key: String): String = key + "_" + UserManager.getUserId()

    /** Whether no login has happened on this device yet (the login pages' `package_first_login_sign`). */
    @JvmStatic
    fun getFirstLoginSign(context: Context?): Boolean = get(context, "package_first_login_sign", true, FILE_NAME) as? Boolean ?: true
}
