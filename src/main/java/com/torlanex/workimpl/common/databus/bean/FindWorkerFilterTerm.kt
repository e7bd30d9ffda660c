package com.torlanex.workimpl.common.databus.bean

/**
 * The filter a find-worker list was last requested with (city, work type, worker kind, the
 * recruitment shown for, the tab), broadcast on refresh so the home tab can ask the same again.
 */
data class FindWorkerFilterTerm(
    val cityCode: String?,
    val workTypeCode: String?,
    val userTypeCode: Int?,
    val showPid: Int?,
    val tabPosition: Int,
)
