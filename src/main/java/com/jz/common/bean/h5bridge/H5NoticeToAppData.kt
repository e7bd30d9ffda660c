package com.jz.common.bean.h5bridge

import java.io.Serializable

/** What a web page tells the app (its kind and data as the page sends them), handed on through the data bus (workrepo: written for WorkDataBusManager). */
class H5NoticeToAppData(var type: String? = null, var data: String? = null) : Serializable {
    /** Whether the page changed the card's full-time work types (its data's flag of that name). */
    val isUpdateFullTimeWorkType: Boolean
        get() = data?.let { runCatching { org.json.JSONObject(it).optBoolean("isUpdateFullTimeWorkType") }.getOrNull() } == true

    /** Whether the page changed the card's part-time work types (its data's flag of that name). */
    val isUpdatePartTimeWorkType: Boolean
        get() = data?.let { runCatching { org.json.JSONObject(it).optBoolean("isUpdatePartTimeWorkType") }.getOrNull() } == true
}
