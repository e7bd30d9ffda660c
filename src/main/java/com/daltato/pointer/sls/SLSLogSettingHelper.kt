/*
 * Forwards static super-property registration and removal to the SLS log helper. Dynamic super
 * properties, per-view properties and the activity, fragment and view ignore lists are no-ops
 * here. Those settings do not change what the helper receives.
 */
package com.daltato.pointer.sls

import android.view.View

import com.daltato.pointer.function.properties.PointerSuperProperties
import com.daltato.pointer.master.IPointIgnore
import com.daltato.pointer.master.IPointProperties

import org.json.JSONObject

class SLSLogSettingHelper : IPointProperties, IPointIgnore {
    
    override fun registerSuperProperties(properties: JSONObject) {
        SLSLogHelper.instance.registerSuperProperties(properties)
    }
    
    override fun unregisterSuperProperties(properties: List<String>) {
        // Removes names one call at a time, and an empty list makes no calls.
        properties.forEach {
            SLSLogHelper.instance.removeSuperProperties(it)
        }
    }
    
    override fun unregisterSuperProperties(propertiesName: String) {
        SLSLogHelper.instance.removeSuperProperties(propertiesName)
    }
    
    /**
     * The tracker is dropped here and is never passed to the helper.
     */
    override fun registerDynamicSuperProperties(tracker: PointerSuperProperties.SuperDynamicPropertiesTracker) {
        
    }
    
    override fun viewProperties(view: View, properties: JSONObject) {
        
    }
    
    override fun ignoreActivity(clazz: List<Class<*>>?) {
        
    }
    
    override fun ignoreFragment(clazz: List<Class<*>>?) {
        
    }
    
    override fun ignoreView(view: View) {
        
    }
}
