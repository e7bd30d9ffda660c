/*
 * Adapts a page to the applog IPageMeta contract, using the implementer's page code as the path
 * and giving no title or page properties.
 */
package com.daltato.pointer.master.config

import com.bytedance.applog.IPageMeta

import org.json.JSONObject

interface IPointPageConfig : IPageMeta {

    override fun path(): String {
        return getPageCode()
    }

    override fun title(): String? {
        return null
    }

    override fun pageProperties(): JSONObject? {
        return null
    }

    fun getPageCode(): String
}
