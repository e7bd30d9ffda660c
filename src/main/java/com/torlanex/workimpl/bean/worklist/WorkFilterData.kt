package com.torlanex.workimpl.bean.worklist

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/**
 * The filter a find-work (or part-time) home page opens with: its cities and work types, and
 * whether the work types came from the user's card (haveCard).
 */
class WorkFilterData(
    var citys: List<CityDataBean>?,
    var workTypes: List<WorkTypeDto>?,
) {
    var haveCard: Boolean = false
}
