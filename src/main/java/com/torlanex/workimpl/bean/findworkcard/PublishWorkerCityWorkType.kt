package com.torlanex.workimpl.bean.findworkcard

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The work types and cities a worker's card is published for, handed to the card page as JSON. */
class PublishWorkerCityWorkType(
    var workTypeList: List<WorkTypeDto>? = null,
    var cityDataBeanList: List<CityDataBean>? = null,
)
