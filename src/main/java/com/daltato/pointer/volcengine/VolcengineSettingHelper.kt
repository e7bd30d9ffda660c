/*
 * Routes view properties, ignore lists and super properties to AppLog. Every method except the
 * empty registerDynamicSuperProperties returns at once until AppLog.hasStarted() is true, so calls
 * made before initialization are dropped rather than queued.
 */
package com.daltato.pointer.volcengine

import android.view.View
import com.bytedance.applog.AppLog
import com.daltato.pointer.function.properties.PointerSuperProperties
import com.daltato.pointer.ktx.toHasMap
import com.daltato.pointer.master.IPointIgnore
import com.daltato.pointer.master.IPointProperties
import com.daltato.utils.log.LogUtil
import org.json.JSONObject

class VolcengineSettingHelper : IPointProperties, IPointIgnore {
    override fun viewProperties(view: View, properties: JSONObject) {
        if (!AppLog.hasStarted()) {
            return
        }
        AppLog.setViewProperties(view, properties)
    }

    override fun ignoreView(view: View) {
        if (!AppLog.hasStarted()) {
            return
        }
        AppLog.ignoreAutoTrackClick(view)
    }

    override fun ignoreActivity(clazz: List<Class<*>>?) {
        if (!AppLog.hasStarted()) {
            return
        }
        if (!clazz.isNullOrEmpty()) {
            // Copies the list into an array so it can be spread as varargs; a null or empty list
            // sends nothing.
            val array = arrayOfNulls<Class<*>>(clazz.size)
            clazz.forEachIndexed { index, aClass ->
                array[index] = aClass
            }
            AutoParamsUtils.ignoreAutoTrackPage(*array)
        }

    }


    override fun ignoreFragment(clazz: List<Class<*>>?) {
        if (!AppLog.hasStarted()) {
            return
        }
        if (!clazz.isNullOrEmpty()) {
            LogUtil.e("VolcengineSettingHelper","ignoreFragment=$clazz")
            // Fragments go through the same page-ignore call as activities, after the list is
            // logged.
            val array = arrayOfNulls<Class<*>>(clazz.size)
            clazz.forEachIndexed { index, aClass ->
                array[index] = aClass
            }
            AutoParamsUtils.ignoreAutoTrackPage(*array)
        }

    }

    override fun registerSuperProperties(properties: JSONObject) {
        if (!AppLog.hasStarted()) {
            return
        }
        // Properties are converted with toHasMap before being set as header info.
        AppLog.setHeaderInfo(properties.toHasMap())
    }

    override fun unregisterSuperProperties(properties: List<String>) {
        if (!AppLog.hasStarted()) {
            return
        }
        // Removes each name with its own call; an empty list removes nothing.
        properties.forEach {
            AppLog.removeHeaderInfo(it)
        }
    }

    override fun unregisterSuperProperties(propertiesName: String) {
        if (!AppLog.hasStarted()) {
            return
        }
        AppLog.removeHeaderInfo(propertiesName)
    }

    /**
     * Empty, so a tracker passed here is never called by this helper.
     */
    override fun registerDynamicSuperProperties(tracker: PointerSuperProperties.SuperDynamicPropertiesTracker) {

    }
}
