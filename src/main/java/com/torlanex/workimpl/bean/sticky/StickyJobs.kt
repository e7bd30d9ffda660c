package com.torlanex.workimpl.bean.sticky

import java.io.Serializable

/**
 * One of the user's recruitments the sticky pages offer: its pid, title, status (1 and 3 live,
 * 0/2/4/5/6 not yet), work type, city, deadline (seconds) and where it already sticks.
 */
class JobListBean : Serializable {
    var pid: Int = 0
    var title: String? = null
    var status: Int = 0
    var work_type: Int = 0
    var city_code: String = ""
    var city_name: String = ""
    var deadline: Long? = null
    var stick_infos: List<StickInfo>? = null

    /** A city it sticks in, until expire_time (seconds). */
    class StickInfo : Serializable {
        var city_code: String = ""
        var city_name: String = ""
        var expire_time: Long = 0
    }
}

/** The recruitments the sticky pages may stick (is_publish_project 1: the user has published one). */
class StickyJobsResult(var is_publish_project: Int = 0, var project_list: List<JobListBean>? = null) : Serializable

/** A sticking's price: what to pay (cents) and how many uses of the annual package it may take instead. */
class StickyCalculatePriceBean : Serializable {
    var cash: Long? = null
    var annualConsumeNum: Int = 0
}

/** The sticky service's settings for the user: how many provinces and cities one sticking may take. */
class StickyWorkConfig : Serializable {
    var provinceNum: Int? = null
    var cityNum: Int? = null
}
