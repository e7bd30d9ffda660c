/*
 * Holds one report event with its payload, SDK and app info; success and errorMsg are mutable
 * fields for the outcome of sending.
 */
package com.aliyun.emas.apm.report

import java.io.File
import org.json.JSONObject

data class ReportData(
    val eventId: String,
    val eventTime: Long,
    val payload: JSONObject,
    val sdk: Sdk,
    val appInfo: AppInfo? = null,
    val sampleRate: Float,
    var sessionId: String?,
    var file: File? = null
) {

    var success: Boolean = false
    var errorMsg: String? = null

}
