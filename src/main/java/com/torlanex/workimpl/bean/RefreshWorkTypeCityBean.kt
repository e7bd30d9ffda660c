package com.torlanex.workimpl.bean

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The work types and cities picked for the find-worker list (null: keep the list's own). */
class RefreshWorkTypeCityBean(
    val workType: List<WorkTypeDto>?,
    val city: List<CityDataBean>?,
)
