/*
 * Pairs a WorkTypeWrap with a row kind, where the Type annotation lets lint limit type to the
 * normal, title or link constants.
 */
package com.torlanex.workimpl.widget.worktypeselector.vo

import androidx.annotation.IntDef
import com.torlanex.workimpl.bean.bean.WorkTypeWrap

data class WorkTypeItemVo(
    val payload: WorkTypeWrap,
    @Type val type: Int
) {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_TITLE = 1
        const val TYPE_LINK = 2
    }

    @IntDef(value = [TYPE_NORMAL, TYPE_TITLE, TYPE_LINK])
    @Retention(value = AnnotationRetention.RUNTIME)
    annotation class Type
}
