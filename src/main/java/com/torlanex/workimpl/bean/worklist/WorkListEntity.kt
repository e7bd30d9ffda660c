package com.torlanex.workimpl.bean.worklist

import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import java.io.Serializable

/**
 * One row of a work list. layout_type says what the row is: 0 a recruitment (work_info), 5 the
 * recommendation-switch tip, 6 the not-logged-in tip; the other row kinds subclass it.
 */
open class WorkListEntity(
    var layout_type: Int = 0,
    val work_info: WorkDetailProject? = null,
    var project: WorkDetailProject? = null,
    var publish_user: WorkDetailRepo.PublishUser? = null,
    var features: WorkDetailRepo.Features? = null,
) : Serializable {
    var id: Long = 0
    var user_info: WorkDetailRepo.PublishUser? = null

    /** Work types the backend recommends subscribing to (the subscribe row). */
    var recommend_jbs: List<RecommendJob>? = null

    /** Set here: the list page's session data and plan the row came with. */
    var sessData: String? = null
    var plan: String? = null
    var isAIRecommend: Boolean? = null
    var nearbyInfo: Boolean? = null
    val isNearbyInfo: Boolean? get() = nearbyInfo

    class RecommendJob : Serializable {
        var wt_id: Long? = null
        var wt_name: String? = null
    }

    /** A row for one recruitment (the detail page hands its recruitment to the list dialogs). */
    constructor(workInfo: WorkDetailProject) : this(0, workInfo)
}
