/*
 * Collects common event properties from four sources and merges them into outgoing event data
 * through applySuperProperties: a dynamic callback, per-Activity and per-Fragment maps keyed by
 * hashCode, and a map persisted as a JSON string in SharedPreferences. The persisted map is only
 * written by coroutines launched on GlobalScope, which run their read-modify-write on
 * Dispatchers.IO under one Mutex. The page maps and the callback live only in memory on the
 * singleton instance. A persisted change becomes visible to applySuperProperties only after its
 * launched coroutine has finished.
 */
package com.daltato.pointer.function.properties

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import com.daltato.pointer.utils.AopUtils
import com.daltato.pointer.utils.PointerDataUtils
import com.daltato.pointer.utils.PointerUtils
import com.daltato.pointer.utils.SharedPreferencesUtil
import com.daltato.utils.lang.json.GsonUtil
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The private constructor means callers reach this class only through the lazily created,
 * synchronized instance.
 */
class PointerSuperProperties private constructor() {

    /**
     * 动态公共属性
     */
    private var dynamicSuperPropertiesCallBack: SuperDynamicPropertiesTracker? = null

    /**
     * 页面公共属性
     */
    private val activitySuperProperties: MutableMap<Int, JSONObject> = mutableMapOf()

    /**
     * 页面公共属性
     */
    private val fragmentSuperProperties: MutableMap<Int, JSONObject> = mutableMapOf()

    /**
     * Makes persisted read-modify-write passes run one at a time so that one write cannot
     * overwrite another, though launch order does not fix which pass runs first.
     */
    private val storeMutex = Mutex()

    companion object {
        val instance: PointerSuperProperties by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PointerSuperProperties() }
    }

    /**
     * 动态公共属性
     */
    fun superDynamicProperties(dynamicTracker: SuperDynamicPropertiesTracker) {
        // Replaces any earlier tracker, because only one callback is held.
        dynamicSuperPropertiesCallBack = dynamicTracker
    }

    /**
     * 设置公共属性
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun superProperties(properties: JSONObject) {
        // Returns at once; the merge and write happen later on a background coroutine.
        GlobalScope.launch {
            storeMutex.withLock { superPropertiesStore(properties) }
        }
    }

    /**
     * 删除指定公共属性
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun removeSuperProperties(properties: List<String>) {
        GlobalScope.launch {
            storeMutex.withLock { removeSuperPropertiesStore(properties) }
        }
    }

    /**
     * 删除单个公共属性
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun removeSuperProperties(name: String) {
        // Wraps the single name in a list so it can share the same store path as the list
        // overload.
        val list = mutableListOf<String>()
        list.add(name)
        GlobalScope.launch {
            storeMutex.withLock { removeSuperPropertiesStore(list) }
        }
    }

    /**
     * 删除指定公共属性
     */
    @Throws(JSONException::class)
    fun removeSuperProperties(activity: Activity, properties: List<String>) {
        // An Activity whose properties were never set has no entry, so the call does nothing.
        val obj = activitySuperProperties[activity.hashCode()] ?: return
        properties.forEach {
            // opt returns null for a missing key, so names that are absent are skipped.
            obj.opt(it) ?: return@forEach
            obj.remove(it)
        }
    }

    /**
     * 删除页面公共属性
     */
    @Throws(JSONException::class)
    fun removeSuperProperties(fragment: Fragment, properties: List<String>) {
        val obj = fragmentSuperProperties[fragment.hashCode()] ?: return
        properties.forEach {
            obj.opt(it) ?: return@forEach
            obj.remove(it)
        }
    }

    /**
     * 发送的数据源应用公共属性
     */
    fun applySuperProperties(properties: JSONObject) {
        // Merges in this order: dynamic properties, then page properties, then persisted
        // properties. Any exception is printed and swallowed, so properties may be left only
        // partly merged.
        try {
            AopUtils.mergeJSONObjectCheckRepeat(getDynamicProperty(), properties)
            mergePageProperties(properties)

            // With no app context this is null, and the empty-string default covers nothing
            // stored; both skip the persisted merge.
            val storedPropertiesJson = PointerDataUtils.getAppContext()?.let {
                SharedPreferencesUtil.getString(it, "pointConfig_file", "TYPE_PROPERTIES_PATH", "")
            }
            if (!storedPropertiesJson.isNullOrEmpty()) {
                val map =
                    GsonUtil.fromJson<Map<String, Any?>>(storedPropertiesJson, object : TypeToken<Map<String, Any?>>() {}.type)
                if (!map.isNullOrEmpty()) {
                    val jsonObject = JSONObject()
                    // Copies the Gson map into a JSONObject because the merge helper works on
                    // JSONObjects.
                    map?.forEach {
                        jsonObject.put(it.key, it.value)
                    }
                    AopUtils.mergeJSONObjectCheckRepeat(jsonObject, properties)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置公共属性
     */
    private suspend fun superPropertiesStore(properties: JSONObject) {
        withContext(Dispatchers.IO) {
            try {
                val storedPropertiesJson = PointerDataUtils.getAppContext()?.let {
                    SharedPreferencesUtil.getString(it, "pointConfig_file", "TYPE_PROPERTIES_PATH", "")
                }
                val jsonObject = JSONObject()
                // This only guards a missing context. An empty stored string still goes to
                // GsonUtil.fromJson, and a null or empty map leaves jsonObject empty, so only the
                // new properties are saved.
                if (storedPropertiesJson != null){
                    val map =
                        GsonUtil.fromJson<Map<String, Any?>>(storedPropertiesJson, object : TypeToken<Map<String, Any?>>() {}.type)
                    if (!map.isNullOrEmpty()) {
                        map.forEach {
                            jsonObject.put(it.key, it.value)
                        }
                    }
                }
                // Combines the new properties with the stored ones. Which value survives a
                // repeated key depends on mergeJSONObjectCheckRepeat.
                AopUtils.mergeJSONObjectCheckRepeat(properties, jsonObject)
                val jsonMap = mutableMapOf<String, Any>()
                // Copies entries into a plain map so that Gson serializes keys and values rather
                // than JSONObject's internals.
                jsonObject.keys().forEach {
                    jsonMap[it] = jsonObject.get(it)
                }
                val jsonString = GsonUtil.toJson(jsonMap)
                PointerDataUtils.getAppContext()?.apply {
                    // A blank serialization skips the write and keeps the previous stored value.
                    if (jsonString.isNullOrBlank()) return@apply
                    SharedPreferencesUtil.setString(this, "pointConfig_file", "TYPE_PROPERTIES_PATH", jsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 移出指定公共属性
     */
    private suspend fun removeSuperPropertiesStore(properties: List<String>) {
        withContext(Dispatchers.IO) {
            try {
                // An empty list returns before storage is read or written.
                if (properties.isEmpty()) return@withContext
                val storedPropertiesJson = PointerDataUtils.getAppContext()?.let {
                    SharedPreferencesUtil.getString(it, "pointConfig_file", "TYPE_PROPERTIES_PATH", "")
                } ?: return@withContext
                properties.apply {
                    val map =
                        GsonUtil.fromJson<Map<String, Any?>>(storedPropertiesJson, object : TypeToken<Map<String, Any?>>() {}.type)
                            ?.toMutableMap()
                    forEach { map?.remove(it) }
                    val jsonString =
                        GsonUtil.toJson(if (map.isNullOrEmpty()) mutableMapOf<String, Any?>() else map)
                    PointerDataUtils.getAppContext()?.apply {
                        if (jsonString.isNullOrBlank()) return@apply
                        SharedPreferencesUtil.setString(this, "pointConfig_file", "TYPE_PROPERTIES_PATH", jsonString)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取动态公共属性
     */
    private fun getDynamicProperty() = if (dynamicSuperPropertiesCallBack == null) JSONObject()
    else {
        try {
            dynamicSuperPropertiesCallBack!!.getDynamicProperties()
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    /**
     * Activity 和 Fragment 页面属性
     */
    private fun mergePageProperties(obj: JSONObject) {
        // The Activity is merged before the Fragment; the return on a null Fragment comes after
        // the Activity step, so that step still runs.
        val activity = PointerUtils.instance.currentActivity
        if (activity != null) {
            // activity 扩展属性
            activitySuperProperties[activity.hashCode()]?.apply { AopUtils.mergeJSONObjectCheckRepeat(this, obj) }
        }
        val fragment = PointerUtils.instance.getCurrentFragment() ?: return
        // Fragment 扩展属性
        fragmentSuperProperties[fragment.hashCode()]?.apply { AopUtils.mergeJSONObjectCheckRepeat(this, obj) }
    }

    /*******************************java手动埋点 公用方法 *************************************/
    fun pageSuperProperties(activity: Activity, properties: JSONObject) {
        // Merges into the existing entry, or into a new object for a first call, and stores the
        // merge helper's returned object under the Activity's hashCode.
        activitySuperProperties[activity.hashCode()] = AopUtils.mergeJSONObjectCheckRepeat(
            properties,
            activitySuperProperties[activity.hashCode()] ?: JSONObject()
        )
    }

    /**
     * Same as the Activity overload, but keyed by the Fragment's hashCode in the Fragment map.
     */
    fun pageSuperProperties(fragment: Fragment, properties: JSONObject) {
        fragmentSuperProperties[fragment.hashCode()] = AopUtils.mergeJSONObjectCheckRepeat(
            properties,
            fragmentSuperProperties[fragment.hashCode()] ?: JSONObject()
        )
    }


    /**
     * 获取动态公共属性回调
     */
    fun interface SuperDynamicPropertiesTracker {
        /**
         * Called on every applySuperProperties call, on the caller's thread, so it should return
         * quickly.
         */
        fun getDynamicProperties(): JSONObject
    }

}
