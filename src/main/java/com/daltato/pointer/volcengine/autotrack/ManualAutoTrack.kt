/*
 * Sends a manual page-view event to AppLog. The entity's six nullable fields are copied into a
 * JSONObject under their own names, and the object is reported as one event.
 */
package com.daltato.pointer.volcengine.autotrack

import com.bytedance.applog.AppLog
import org.json.JSONObject

object ManualAutoTrack {

    fun track(autoTrackEntity: ManualAutoTrackEntity) {
        val jsonObject = autoTrackEntity.convertToJsonObject()
        // The event name is fixed, so every call reports under the same event whatever the entity
        // holds.
        AppLog.onEventV3("bav2b_page",jsonObject)
    }


    private fun ManualAutoTrackEntity.convertToJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        // A null field is stored as JSONObject.NULL instead of null, because put with a null value
        // removes the key; this keeps all six keys in every payload.
        val pageKeyObj = page_key ?: JSONObject.NULL
        jsonObject.put("page_key",pageKeyObj)
        val pagePathObj = page_path ?: JSONObject.NULL
        jsonObject.put("page_path",pagePathObj)
        val pageTitleObj = page_title ?: JSONObject.NULL
        jsonObject.put("page_title",pageTitleObj)
        val referPageKeyObj = refer_page_key ?: JSONObject.NULL
        jsonObject.put("refer_page_key",referPageKeyObj)
        val referPagePathObj = referrer_page_path ?: JSONObject.NULL
        jsonObject.put("referrer_page_path",referPagePathObj)
        val referPageTitleObj = refer_page_title ?: JSONObject.NULL
        jsonObject.put("refer_page_title",referPageTitleObj)
        return jsonObject
    }
}
