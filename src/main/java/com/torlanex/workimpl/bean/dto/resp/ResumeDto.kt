package com.torlanex.workimpl.bean.dto.resp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A worker's resume as a row of who contacted a recruitment: the user, name, head picture and work types. */
class ResumeDto : Serializable {
    var uid: Long? = null
    var name: String? = null
    @SerializedName("head_portrait")
    var headPortrait: String? = null
    @SerializedName("work_types")
    var workTypes: List<WorkTypeDto>? = null
}
