package com.jz.common.utils

import com.jz.basic.datastore.DataStoreProxy
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's data store under [key]: it reads [default] until a value has been
 * stored, and every assignment is stored.
 */
fun <T> cache(key: String, default: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = DataStoreProxy.instance().getValue(key, default)
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = DataStoreProxy.instance().putValue(key, value)
}

/**
 * As [cache], in the store named by [file] (asked at every read and write, so a store per user
 * follows the user signed in). A null assignment stores [default].
 */
fun <T> cacheFile(key: String, default: T, file: () -> String): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = DataStoreProxy.instance().getValue(key, default, file())
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) =
        DataStoreProxy.instance().putValue(key, value ?: default, file())
}
