package com.library.signinretrosign.bean

import java.io.Serializable

/** A labour group as the sign-in pages hand it on: the group, its attendance group and the group's kind. */
class LaborGroupInfo : Serializable {
    var class_type: String? = null
    var group_id: String? = null
    var attendance_group_id: String? = null
}
