package com.torlanex.workimpl.bean.worklist

import com.torlanex.workimpl.bean.dto.resp.MarketingCardsForRecruiterDto
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import java.io.Serializable

/**
 * One row of a worker list (找工人): the worker's card (user_info), the work types it offers
 * (work_info), its sticky state and role (1 a person, 2 a team, 3 a task force). layoutType tells
 * rows that are not workers (marketing cards and tips) apart; is_verified, is_auth and
 * is_company_auth are 1 when the worker's real name, own or company authentication is done.
 */
open class WorkerEntity(
    var layoutType: Int = 0,
    var marketingCard: MarketingCardsForRecruiterDto? = null,
) : Serializable {
    var user_info: UserInfo? = null
    var work_info: List<WorkProperty>? = null
    var stick_info: StickInfo? = null
    var role_type: Int = 1
    var uid: Long = 0
    var workTypes: List<String>? = null

    @get:JvmName("verifiedValue")
    var is_verified: Int = 0
    @get:JvmName("authValue")
    var is_auth: Int = 0
    @get:JvmName("companyAuthValue")
    var is_company_auth: Int = 0
    @set:JvmName("contactValue")
    var is_contact: Int = 0

    /** Set here when the viewer opened this worker's card (shown dimmed). */
    @Transient
    var isBrowse: Boolean = false

    /** Set when the browse history sends the row. */
    var view_time: Long? = null

    fun is_verified() = is_verified
    fun is_auth() = is_auth
    fun is_company_auth() = is_company_auth

    /** Marks the worker as contacted (1) after a call or chat was opened from the list. */
    fun set_contact(contact: Int) {
        is_contact = contact
    }

    class UserInfo : Serializable {
        var uid: String = ""
        var show_name: String? = null
        var head_pic: String? = null
        var gender: Int = 0
        var age: Int = 0
        var work_year: Int = 0
        var current_city: City? = null
        var expect_addr: ExpectAddr? = null
        var expect_addr_arr: List<City>? = null
        var expect_salary_unit: String? = null
        var expect_salary_amount: Int = 0
        var introduce_info: IntroduceInfo? = null
    }

    /** The worker's expected work place (its city code). */
    class ExpectAddr : Serializable {
        var code: String? = null
        var name: String? = null
    }

    class City : Serializable {
        var city_no: String? = null
        var city_name: String? = null
    }

    /** is_show 1 and 3 show the introduction on the card. */
    class IntroduceInfo : Serializable {
        @get:JvmName("showValue")
        var is_show: Int = 0
        var introduce: String? = null
        fun is_show() = is_show
    }

    class StickInfo : Serializable {
        var stick_status: Int = 0
    }

    /** 1 while the worker is checked on the follow-up chat pages (TraceUserSelectorActivity). */
    var traceCheck: Int = 0
    var isTraceCheck: Int
        @JvmName("setIsTraceCheck") set(value) { traceCheck = value }
        get() = traceCheck
}
