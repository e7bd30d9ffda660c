package com.torlanex.workimpl.bean.workerlist

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The find-worker filter the page starts with: its cities and work types. */
class WorkerFilterData(
    val cityDataList: MutableList<CityDataBean> = mutableListOf(),
    val workTypeList: MutableList<WorkTypeDto> = mutableListOf(),
)
