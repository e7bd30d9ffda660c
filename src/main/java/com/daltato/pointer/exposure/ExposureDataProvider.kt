package com.daltato.pointer.exposure

import android.view.View
import org.json.JSONObject

/** What the list tells the exposure tracking about the item at an adapter position. */
interface ExposureDataProvider {
    /** True for items that are never reported (headers, placeholders). */
    fun ignoreItem(position: Int): Boolean

    /** The item's unique id: each id is reported once per round. */
    fun getUUID(position: Int): String

    /** The event the item is reported under; null or blank reports nothing. */
    fun getEventName(position: Int): String?

    /** The properties sent with the item's exposure event. */
    fun getExposureData(position: Int, eventName: String, itemView: View): JSONObject?
}
