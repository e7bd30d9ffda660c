/*
 * Holds process-wide network settings in one singleton: the base URL that ApiFactory reads when it
 * builds the Retrofit service, global static headers and a single dynamic header provider, plus
 * callbacks the host app registers for opening H5 pages and updating the URL type. Each jump or
 * update call does nothing until its callback is set, and null input is dropped before the
 * callback runs.
 */
package com.daltato.net

import com.daltato.net.core.ApiFactory
import com.daltato.net.core.NetHeaderFilter
import com.daltato.utils.system.AppRuntimeUtils

object NetConfig {

    /**
     * 全局baseUrl
     */
    private var mBaseUrl: String? = null

    /**
     * 动态设置新的baseUrl，可以更改请求的服务器域名
     */
    const val DYNAMIC_BASE_URL_HEADER_KEY = "new_base_url"

    /**
     * 全局静态请求头
     */
    private val globalStaticHeaders: MutableMap<String, String> = mutableMapOf()

    /**
     * 全局动态请求头（不建议使用，会对所有请求进行遍历调用）
     */
    private var globalDynamicHeaders: ((NetHeaderFilter) -> Map<String, String>?)? = null

    const val KEY_HEADER_VERSION = "KEY_HEADER_VERSION"

    internal fun getBaseUrl(): String? = mBaseUrl

    /**
     * base页面跳转h5页面方法,需要在主应用设置，不然不可用
     */
    private var jumpToH5ByUrlFunc: ((String?, Boolean) -> Unit)? = null

    /**
     * base页面跳转h5页面方法,需要在主应用设置，不然不可用
     */
    private var jumpToH5ByHtmlFunc: ((String?, Boolean) -> Unit)? = null

    private var updateUrlTypeFunc: ((String?) -> Unit)? = null

    /**
     * base页面跳转h5页面方法，在主应用设置
     * @param url String 跳转的url地址
     */
    fun jumpToH5ByUrl(url: String?, allowReturn: Boolean) {
        if (url == null) return
        jumpToH5ByUrlFunc?.invoke(url, allowReturn)
    }

    /**
     * base页面跳转h5页面方法，在主应用设置
     * @param html String 跳转的html内容
     */
    fun jumpToH5ByHtml(html: String?, allowReturn: Boolean) {
        if (html == null) return
        jumpToH5ByHtmlFunc?.invoke(html, allowReturn)
    }

    /**
     * 更新URL_TYPE
     * @param url String URL_TYPE
     */
    fun updateUrlType(url: String?) {
        val func = updateUrlTypeFunc ?: return
        if (url == null) return
        func.invoke(url)
    }

    /**
     * 设置更新urlType的方法
     * @param updateUrlTypeFunc Function1<String?, Unit>
     */
    fun setUpdateUrlTypeFunc(updateUrlTypeFunc: (String?) -> Unit) {
        this.updateUrlTypeFunc = updateUrlTypeFunc
    }

    fun setJumpToH5ByUrlFunc(jumpToH5ByUrlFunc: (((String?, Boolean) -> Unit))?) {
        this.jumpToH5ByUrlFunc = jumpToH5ByUrlFunc
    }

    fun setJumpToH5ByHtmlFunc(jumpToH5ByHtmlFunc: (((String?, Boolean) -> Unit))?) {
        this.jumpToH5ByHtmlFunc = jumpToH5ByHtmlFunc
    }

    fun init(baseUrl: String) {
        // Only the first non-empty base URL sticks; an empty string leaves isInit false, so a
        // later call can still set it, and resetBaseUrl is the way to change it in debug.
        if (isInit()) return
        mBaseUrl = baseUrl
    }

    fun isInit(): Boolean {
        return !mBaseUrl.isNullOrEmpty()
    }

    fun addGlobalStaticHeader(k: String?, v: String?) {
        // Null or empty keys or values are skipped, and an existing key is overwritten.
        if (k.isNullOrEmpty() || v.isNullOrEmpty()) return
        globalStaticHeaders[k] = v
    }

    fun addGlobalStaticHeaders(staticHeaderMap:Map<String, String>?) {
        if (staticHeaderMap.isNullOrEmpty()) return
        globalStaticHeaders.putAll(staticHeaderMap)
    }

    fun registerGlobalDynamicHeadersOnce(headers: (NetHeaderFilter) -> Map<String, String>?) {
        // Later registrations are ignored, so the first provider stays for the life of the
        // process.
        if (this.globalDynamicHeaders != null) return
        this.globalDynamicHeaders = headers
    }

    /**
     * Returns the backing mutable map, not a copy.
     */
    fun getGlobalStaticHeaders() = globalStaticHeaders

    fun getGlobalDynamicHeaders(filter: NetHeaderFilter): Map<String, String>? {
        return globalDynamicHeaders?.invoke(filter)
    }

    /**
     * 替换baseUrl，只允许debug阶段使用
     * @param url String
     */
    fun resetBaseUrl(url: String) {
        if (AppRuntimeUtils.isDebug()) {
            mBaseUrl = url
            // Drops the cached ICall so the next ApiFactory.api() call builds Retrofit with the
            // new URL; outside debug both steps are skipped.
            ApiFactory.instance.setApiNull()
        }
    }
}
