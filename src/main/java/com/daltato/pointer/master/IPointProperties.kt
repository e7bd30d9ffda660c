package com.daltato.pointer.master

import android.view.View
import com.daltato.pointer.function.properties.PointerSuperProperties
import org.json.JSONException
import org.json.JSONObject

/**
 * Property setup for events: per-view properties and super properties, which are either fixed
 * values or supplied by a callback. registerSuperProperties may throw JSONException to its caller.
 */
interface IPointProperties {

    /**
     * 埋点属性设置
     * @param view 当前view
     * @param properties 属性
     */
    fun viewProperties(view: View, properties: JSONObject)

    /**
     * 注册超级属性
     * @param tracker 超级属性数据回调
     */
    fun registerDynamicSuperProperties(tracker: PointerSuperProperties.SuperDynamicPropertiesTracker)

    /**
     * 注册超级属性
     * @param properties 超级属性
     */
    @Throws(JSONException::class)
    fun registerSuperProperties(properties: JSONObject)

    /**
     * 删除注册的属性
     * @param propertiesName 属性名字
     */
    fun unregisterSuperProperties(propertiesName: String)

    /**
     * 删除注册的属性
     * @param properties 属性名字
     */
    fun unregisterSuperProperties(properties: List<String>)
}
