package com.torlanex.workimpl.bean.publishrecruit

import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import java.io.Serializable

/**
 * The backend's answer to publishing or changing a recruitment: the recruitment as it now stands
 * (work_info). status 4 means it failed review; pub_type "2" and "5" are publications that wait
 * for a payment or an authentication before they go live; deadline is in unix seconds.
 */
class PublishRecruitmentResult(val work_info: WorkInfo = WorkInfo()) : Serializable {

    /** Set by the publishing page for the analytics: the page it came from and the A/B form (2 the architecture form). */
    var from: Int = 0
    var abTestType: Int = 0

    /** Set by the form for the label page and the analytics: 1 a new publication; whether it is the user's first; the button's words. */
    var publishType: Int = 0
    var isFirstPublish: Boolean = false
    var firstPublish: Boolean
        get() = isFirstPublish
        @JvmName("setFirstPublishValue") set(value) { isFirstPublish = value }
    var title: String? = null

    /** The address the recruitment is published at, as the address pages hand it on (kept by the page, not sent). */
    var address: com.jz.common.bean.RxBusAddressBean? = null

    class WorkInfo : Serializable {
        var id: Int = 0
        var pid: Long = 0
        var status: Int = 0
        var pub_type: String? = null
        var choose_employment_type: Int = 0
        var deadline: Long = 0
        var numInfo: com.jz.common.bean.NumInfoBean? = null
        /** The labels chosen per level-2 work type: a JSON list of [WorkTypeProperties]. */
        var work_type_properties: String? = null
        var pro_title: String? = null
        var pro_description: String = ""
        var telphone: String = ""
        var linkman_name: String? = null
        /** The level-3 work types (ids) and the chosen skill certificates (ids). */
        var work_type_ids: List<Long>? = null
        var skill_ids: List<Int>? = null
        var address_info: AddressInfo? = null
        /** The recruitment's place as the backend names it (city, else only province). */
        val address: Address? = null

        /** The recruitment's work types (level 2 or 3) as the change page shows them. */
        var work_type: List<WorkType> = emptyList()
        var stick_status: Int = 0
        /** 1: a recruitment matched to a precise job (its changes are never charged). */
        var is_accurate_job: Int = 0
        /** The changes made today (those past the day's free count cost beans). */
        var change_count_today: Int = 0

        /** The recruitment failed review (status 4). */
        val isApprovalNotPass: Boolean get() = status == 4
    }

    /** A work type of the recruitment; sort and parentSort (its level-2 type's) order the label groups. */
    class WorkType : Serializable {
        var id: Int = 0
        var pid: Int = 0
        var level: Int = 0
        var name: String? = null
        var sort: Int = 0
        var parentSort: Int = 0
    }

    class AddressInfo : Serializable {
        var province_name: String? = null
        var province_no: String? = null
        var city_name: String? = null
        var city_no: String? = null
        var detail_address: String? = null
        var adName: String? = null
        var adCode: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
    }

    class Address(val province: Area? = null, val city: Area? = null) : Serializable

    class Area(val code: String? = null, val name: String? = null) : Serializable
}
