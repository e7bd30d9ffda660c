package com.torlanex.workimpl.bean.findworkcard

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The work types and cities a worker's card is published for, handed to the card page as JSON. */
class PublishWorkerCityWorkType(
    val workTypeList: List<WorkTypeDto>? = null,
    val cityDataBeanList: List<CityDataBean>? = null,
)
