package com.torlanex.workimpl.bean.dto.resp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A page of the backend's work type search (work types that match a word, in the areas asked). */
class WorkTypeTendencyResp : Serializable {
    var tendencys: List<Tendency>? = null
    @SerializedName("total_page")
    var totalPage: Int? = null

    class Tendency : Serializable {
        var id: Long? = null
        var pid: Long? = null
        var level: Int? = null
        var name: String? = null
    }
}
