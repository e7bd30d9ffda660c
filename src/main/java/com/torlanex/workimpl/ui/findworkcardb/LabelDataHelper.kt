package com.torlanex.workimpl.ui.findworkcardb

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/**
 * What the worker-card publishing flow carries from page to page: the work types and expected
 * cities sent with the card (comma-joined ids and codes, read by the label page's update), and the
 * picks kept while the user goes back and forth between the city and work-type pages.
 */
object LabelDataHelper {

    var work_type: String? = null
        private set
    var expect_addr: String? = null
        private set

    private var cacheCityCodes: ArrayList<String?>? = null
    private var cacheWorkTypes: List<WorkTypeDto>? = null

    fun setWorkType(workTypeIds: String?) {
        work_type = workTypeIds
    }

    fun setExpectAddr(cityCodes: String?) {
        expect_addr = cityCodes
    }

    /** A copy of the kept city codes, or null when none are kept. */
    fun getCacheCityCode(): ArrayList<String?>? = cacheCityCodes?.let { ArrayList(it) }

    fun setCacheCityCodeData(cityCodes: List<String?>?) {
        cacheCityCodes = cityCodes?.let { ArrayList(it) }
    }

    fun clearCacheCityData() {
        cacheCityCodes = null
    }

    /** The kept work types, or null when none are kept. */
    fun getCacheWorkType(): List<WorkTypeDto>? = cacheWorkTypes

    fun setCacheWorkTypeData(workTypes: List<WorkTypeDto>?) {
        cacheWorkTypes = workTypes?.toList()
    }

    fun clearCacheWorkTypeData() {
        cacheWorkTypes = null
    }
}
