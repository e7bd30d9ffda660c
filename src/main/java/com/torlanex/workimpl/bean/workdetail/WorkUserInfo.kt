package com.torlanex.workimpl.bean.workdetail

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/**
 * The signed-in user's worker card as the find pages read it: full-time and part-time work types,
 * expected cities, the "viewed me" dot (1 new). Read-only: the backend fills it.
 */
class WorkUserInfo : Serializable {
    var work_types: List<WorkTypeDto>? = null
    val part_time_job_work_types: List<WorkTypeDto>? = null
    val expect_cities: List<CityDataBean>? = null
    val look_me_red: Int? = null
    /** The card's project experiences (only their presence is read). */
    val project_experiences: List<Any>? = null

    companion object {
        /** The card's work types as a filter holds them (each once). */
        @JvmStatic
        fun getWorkTypeDto(workTypes: List<WorkTypeDto>): List<WorkTypeDto> = workTypes.distinctBy { it.id }
            .map { WorkTypeDto(id = it.id, pid = it.pid, level = it.level, name = it.name ?: it.workTypeName) }
    }
}
