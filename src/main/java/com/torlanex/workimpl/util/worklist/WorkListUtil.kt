package com.torlanex.workimpl.util.worklist

import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.repo.WorkTypeService

/** Helpers the work lists and the detail share. */
object WorkListUtil {

    /** Whether a dialog that scrolls in over the find-work list is showing (one at a time). */
    @Volatile
    private var showingScrollDialog = false

    @JvmStatic
    fun isShowingScrollDialog(): Boolean = showingScrollDialog

    @JvmStatic
    fun setShowingScrollDialog(showing: Boolean) {
        showingScrollDialog = showing
    }

    /** The place a recruitment shows: its city and county ("城市·区县"), null without a city. */
    @JvmStatic
    fun getShowAddressForNewFindWork(project: WorkDetailProject?): String? {
        val city = project?.city ?: return null
        val names = listOf(city.city_name, city.county_name).filter { !it.isNullOrBlank() }.distinct()
        return names.takeIf { it.isNotEmpty() }?.joinToString("·")
    }

    /** Whether a recruitment has both an address and a location ([lng, lat]) to show on a map. */
    @JvmStatic
    fun isHaveAddressAndLocation(project: WorkDetailProject?): Boolean {
        project ?: return false
        val location = project.pro_location
        return !project.address.isNullOrBlank() && location != null && location.size == 2 && location.any { it != 0.0 }
    }

    /** Whether the labels filter applies: one of the work types has labels. */
    @JvmStatic
    fun getWorkTypeFilterable(workTypeIds: List<Long>, service: WorkTypeService): Boolean =
        workTypeIds.any { service.queryHasLabel(it) }
}
