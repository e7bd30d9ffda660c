package com.torlanex.workimpl.bean.vo

import com.torlanex.workimpl.bean.bean.WorkTypeWrap

/** A cell of the second list of the level-2 picker: a group's title ([TYPE_TITLE]) or one of its work types ([TYPE_CONTENT]). */
class WorkTypeSecondCellForLevel2Vo(val type: Int, val payload: WorkTypeWrap) {
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_CONTENT = 0

        @JvmStatic
        fun createTitle(wrap: WorkTypeWrap) = WorkTypeSecondCellForLevel2Vo(TYPE_TITLE, wrap)

        @JvmStatic
        fun createContent(wrap: WorkTypeWrap) = WorkTypeSecondCellForLevel2Vo(TYPE_CONTENT, wrap)
    }

    /** The work type (or group) the cell shows. */
    val wrap: WorkTypeWrap get() = payload
}
