package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/**
 * A recruitment (招工信息) as the backend sends it in lists and details. status: 1 and 3 are live
 * (on the list / waiting), 2 and 4 are closed or failed review; is_full_tag 1 means still hiring
 * (not full); is_expired 1 means past its deadline (unix seconds).
 */
open class WorkDetailProject : Serializable {
    var id: Long = 0
    var pid: Long = 0
    var status: Int = 0
    @get:JvmName("fullTagValue")
    var is_full_tag: Int = 0
    @get:JvmName("onlineValue")
    var is_online: Int = 0
    @get:JvmName("expiredValue")
    var is_expired: Int = 0
    var stick_status: Int = 0
    var notice_flag: Int = 0
    var enterprise_id: Int = 0
    /** "0" a person's recruitment, "1".."3" a company's (3: a person's turned company). */
    var pub_type: String? = null
    var pro_title: String? = null
    var pro_description: String? = null
    /** [longitude, latitude]. */
    var pro_location: List<Double>? = null
    var address: String = ""
    var link_url: String? = null
    var employment_type: Int = 0
    var choose_employment_type: Int = 0
    var city: WorkCity? = null
    var tags: List<WorkProperty>? = null
    var info_tag_list: List<String>? = null
    var lv1_work_type_tags: List<Long>? = null
    var zhimaEpLabels: List<String>? = null
    var is_contact_report: Int = 0
    var is_collect: Int = 0
    var create_time: Long? = null
    var deadline: Long = 0
    var telphone: String? = null
    var linkman_name: String? = null

    /** Filled in here, not sent: whether a work type of this recruitment is one of the viewer's competitive ones. */
    @Transient
    var currentIsCompetitive: Boolean = false

    /** Filled in here, not sent: whether a work type of this recruitment is no longer offered. */
    @Transient
    var containDeactivatedWorkType: Boolean = false

    /** The address as the publisher wrote it. */
    var pro_address: String? = null

    /** 1: marked as paying well. */
    var high_salary: Int = 0

    /** Whether the viewer's call to the publisher went through. */
    var call_success: Boolean = false

    /** How often calls to the publisher go through (percent); above 0 the page shows the mark. */
    var phone_reach_rate: Int = 0

    /** Why the recruitment did not pass review. */
    var reason_content: String? = null

    var stick_info: StickInfo? = null
    var title_id: Int? = null
    var work_types: List<WorkType>? = null

    @get:JvmName("closedValue")
    var is_closed: Int = 0
    @get:JvmName("invalidValue")
    var is_invalid: Boolean = false

    fun is_closed() = is_closed
    fun is_invalid() = is_invalid

    fun is_full_tag() = is_full_tag
    fun is_online() = is_online
    fun is_expired() = is_expired

    class WorkCity : Serializable {
        val city_no: String? = null
        val city_name: String? = null
        var province_no: String? = null
        var province_name: String? = null
        var county_no: String? = null
        var county_name: String? = null
    }

    /** Whether the recruitment is stuck on top (stick_status 1). */
    class StickInfo : Serializable {
        var stick_status: Int = 0
    }

    /** 1: the viewer contacts this publisher free (find work's pushed recruitment, the detail). */
    var free_call_tag: Int = 0

    /** The free contacts with publishers the viewer has left. */
    var free_contact_boss_num: Int = 0

    /** The publisher's uid. */
    var uid: String? = null

    /** 1: the viewer has contacted this recruitment. */
    @get:JvmName("contactValue")
    var is_contact: Int = 0
    fun is_contact() = is_contact

    /** The free contacts of the viewer's own recruitments left (for the "free contacts run out" dialog). */
    var free_be_contact_num: Int = 0

    /** 1: the recruitment's work type is a competitive one (the backend's flag; null when not sent). */
    var is_competitive: Int? = null
    fun isCompetitive(): Boolean? = is_competitive?.let { it == 1 }

    companion object {
        /** Whether the recruitment still takes people (live, not expired, not full). */
        @JvmStatic
        fun isRecruiting(project: WorkDetailProject?): Boolean = isHiring(project)
    }
}
