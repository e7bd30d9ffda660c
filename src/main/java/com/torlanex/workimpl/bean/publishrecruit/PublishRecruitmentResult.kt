package com.torlanex.workimpl.bean.publishrecruit

import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import java.io.Serializable

/**
 * The backend's answer to publishing or changing a recruitment: the recruitment as it now stands
 * (work_info). status 4 means it failed review; pub_type "2" and "5" are publications that wait
 * for a payment or an authentication before they go live; deadline is in unix seconds.
 */
class PublishRecruitmentResult : Serializable {
    var work_info: WorkInfo? = null

    /** Set by the publishing page for the analytics: the page it came from and the A/B form (2 the architecture form). */
    var from: Int = 0
    var abTestType: Int = 0

    class WorkInfo : Serializable {
        var id: Long = 0
        var pid: Long = 0
        var status: Int = 0
        var pub_type: String? = null
        var choose_employment_type: Int = 0
        var deadline: Long = 0
        var numInfo: com.jz.common.bean.NumInfoBean? = null
        /** The labels chosen per level-2 work type: a JSON list of [WorkTypeProperties]. */
        var work_type_properties: String? = null
    }
}
