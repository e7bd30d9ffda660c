package com.torlanex.workimpl.bean.subscribe

import java.io.Serializable

/**
 * The user's recruitment subscription (订阅): id above 0 once subscribed, push status (1 on),
 * push periods ("1,3"), the cities and the work types subscribed.
 */
class SubscribeWorkTypeBean : Serializable {
    var id: Int = 0
    var status: Int? = null
    var push_time: String? = null
    var city: List<City>? = null
    var wt_list: List<WorkType>? = null

    class City(var code: String? = null, var name: String? = null) : Serializable

    class WorkType(var wt_id: Long? = null, var wt_name: String? = null) : Serializable
}
