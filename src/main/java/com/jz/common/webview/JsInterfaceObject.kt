package com.jz.common.webview

import android.webkit.JavascriptInterface
import com.jz.basic.datastore.DataStoreProxy

/** "_appDataStore": values a page keeps in the app (they outlive the page), by key. */
class JsInterfaceObject {
    @JavascriptInterface
    fun getItem(key: String?): String? = key?.let { DataStoreProxy.instance().getValue(it, null as String?, STORE) }

    @JavascriptInterface
    fun setItem(key: String?, value: String?) {
        key ?: return
        DataStoreProxy.instance().putValue(key, value, STORE)
    }

    companion object {
        private const val STORE = "h5_app_data_store"
    }
}
