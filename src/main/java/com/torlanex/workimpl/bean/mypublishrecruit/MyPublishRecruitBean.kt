package com.torlanex.workimpl.bean.mypublishrecruit

import java.io.Serializable

/** The recruiter's published recruitments. */
class MyPublishRecruitBean : Serializable {
    var list: List<ProjectListBean>? = null

    /** One published recruitment as its card shows it (stick status 5 not stuck, 6 booked). */
    class ProjectListBean : Serializable {
        var pid: Int = 0
        var pro_title: String? = null
        var pro_description: String? = null
        var approval_integral: String = ""
        var is_show_integral: Double = 0.0
        var viewNum: Int = 0
        var red_num: Int = 0
        var enterprise_id: Int = 0
        var is_accurate_job: Int = 0
        var new_stick_status: Int = 0
        var pub_type: Int = 0
        var mass_bomb: MassBomb? = null
    }

    class MassBomb : Serializable {
        var status: Int? = null
    }
}
