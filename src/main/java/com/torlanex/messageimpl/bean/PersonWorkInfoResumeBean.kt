/*
 * Carries a worker card under its JSON keys; createFromBean fills this same instance from a
 * loosely typed JsonObject and returns it.
 */
package com.torlanex.messageimpl.bean

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** The user's worker card as a resume message carries it: who, the work types, the city and the introduction. */
class PersonWorkInfoResumeBean : java.io.Serializable {
    @SerializedName("uid") var uid: Long? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("head_pic") var headPic: String? = null
    @SerializedName("age") var age: Int? = null
    @SerializedName("work_types") var workTypes: List<String>? = null
    @SerializedName("city_name") var cityName: String? = null
    @SerializedName("introduce") var introduce: String? = null

    /** From the backend's worker card (service/resume/detail). */
    fun createFromBean(data: JsonObject?): PersonWorkInfoResumeBean = apply {
        // A null object leaves every field as it was.
        data ?: return@apply
        // Only JSON primitives yield text, so uid and age parse from numbers or numeric strings
        // alike; a nested object, an array or JSON null gives null.
        fun text(key: String) = data.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        uid = text("uid")?.toLongOrNull()
        name = text("name")
        headPic = text("head_pic")
        age = text("age")?.toIntOrNull()
        cityName = text("city_name")
        introduce = text("introduce")
        // [{"name":"Welder"},"Painter"] gives Welder, Painter; entries that are neither a named
        // object nor a primitive are dropped.
        workTypes = data.get("work_types")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { e ->
            if (e.isJsonObject) e.asJsonObject.get("name")?.asString else e.takeIf { it.isJsonPrimitive }?.asString
        }
    }
}
