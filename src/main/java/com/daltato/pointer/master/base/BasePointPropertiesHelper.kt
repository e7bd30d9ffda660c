/*
 * Forwards every IPointProperties call to the optional volcengine delegate given at construction.
 * When it is null, each call does nothing, so property registrations are dropped without notice.
 * registerSuperProperties throws JSONException only if the delegate does. The helper adds no logic
 * of its own, so behaviour changes belong in the delegate implementation.
 */
package com.daltato.pointer.master.base

import android.view.View
import com.daltato.pointer.function.properties.PointerSuperProperties
import com.daltato.pointer.master.IPointProperties
import org.json.JSONException
import org.json.JSONObject

class BasePointPropertiesHelper(val volcengine: IPointProperties? = null) :
    IPointProperties {
    override fun viewProperties(view: View, properties: JSONObject) {
        volcengine?.viewProperties(view, properties)
    }

    override fun registerDynamicSuperProperties(tracker: PointerSuperProperties.SuperDynamicPropertiesTracker) {
        volcengine?.registerDynamicSuperProperties(tracker)
    }

    @Throws(JSONException::class)
    override fun registerSuperProperties(properties: JSONObject) {
        volcengine?.registerSuperProperties(properties)
    }

    override fun unregisterSuperProperties(properties: List<String>) {
        volcengine?.unregisterSuperProperties(properties)
    }

    override fun unregisterSuperProperties(propertiesName: String) {
        volcengine?.unregisterSuperProperties(propertiesName)
    }
}
