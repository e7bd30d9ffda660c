package com.torlanex.workimpl.common.databus.bean

import com.jz.common.city.bean.CityDataBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The cities the find-work and find-worker lists switch to. */
class RefreshCityData(var cities: List<CityDataBean>? = null)

/** The cities and work types a list switches to. */
class RefreshCityAndWorkType(var cities: List<CityDataBean>? = null, var workTypes: List<WorkTypeDto>? = null)
