package com.daltato.pointer.volcengine.deeplink.entity

/** Install attribution data, field for field as the tracker reports it. */
data class AttributionEntity(
    val name: String?,
    val utm_campaign: String?,
    val utm_source: String?,
    val utm_medium: String?,
    val utm_content: String?,
    val utm_term: String?,
    val tr_shareuser: String?,
    val tr_admaster: String?,
    val tr_param1: String?,
    val tr_param2: String?,
    val tr_param3: String?,
    val tr_param4: String?,
    val tr_dp: String?,
    val is_retargeting: Boolean,
    val reengagement_time: Int,
    val deeplink_value: String?,
)
