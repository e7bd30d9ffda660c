package com.torlanex.workimpl.bean.subscribe

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import java.io.Serializable

/** The work types the backend recommends subscribing to besides those chosen (each its id and name). */
class SubscribeRecommendWorkBean : Serializable {
    var recommend_wts: List<WorkListEntity.RecommendJob>? = null
}
