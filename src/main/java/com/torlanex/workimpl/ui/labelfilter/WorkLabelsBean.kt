package com.torlanex.workimpl.ui.labelfilter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One group of the find-work label filter (LabelFilterActivity): its labels, one or several checkable. */
class WorkLabelsBean(
    var id: Long? = null,
    var name: String? = null,
    @SerializedName("is_multi") private var multi: Int? = null,
    var list: ArrayList<LabelBean> = arrayListOf(),
) : Serializable {
    /** 1: several labels of the group may be checked together. */
    fun is_multi() = multi
}

/** One label of a group; the group's first entry is the unlimited (不限) one the filter page adds. */
class LabelBean(
    var id: Long? = null,
    var name: String? = null,
    @set:JvmName("updateCheck") var isCheck: Boolean = false,
    var isUnlimited: Boolean = false,
) : Serializable {

    fun setCheck(check: Boolean) {
        isCheck = check
    }

    companion object {
        fun createUnlimitedLabel(check: Boolean) = LabelBean(id = 0, name = "不限", isCheck = check, isUnlimited = true)
    }
}
