package com.library.signinretrosign.bean

/**
 * An attendance group's rules as the backend answers them: the sign time ([sign_time_type] "1" fixed
 * hours, "2" not fixed), the way of signing ([sign_way] 0 watermark camera or face, 1 face, 2 watermark
 * camera, 4 direct) and the places one may sign at (none: anywhere).
 */
class SignInGroupDetailBean {
    var attendance_group_name: String? = null
    var sign_time_type: String? = null
    var sign_way: Int = -1
    var sign_time: SignTime? = null
    var sign_location: List<SignLocation>? = null

    /** The working days ([week] 1 Monday … 7 Sunday), the hours and how early/late (hours) one may sign. */
    class SignTime {
        var week: MutableList<Int> = mutableListOf()
        var work_start_time: String? = null
        var work_end_time: String? = null
        var early_sign_time: String? = null
        var late_sign_time: String? = null
        var early_sign_allow_time: String? = null
    }

    class SignLocation {
        var addr: String? = null
        var location: String? = null
    }
}
