package com.torlanex.workimpl.bean.vo

import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTendencyResp

/**
 * A node of the work type selector's tree as shown: the work type itself, the id of the node it
 * shows under ([ownerOfDisplay]; a work type may show under several), its kind of row ([type] 1 a
 * work type row) and the rows under it.
 */
class WorkTypeSelectorVo(
    val self: WorkTypeBean,
    val ownerOfDisplay: Long? = null,
    val type: Int = 1,
    val children: List<WorkTypeSelectorVo> = emptyList(),
)

/** A search hit: [type] 1 a work type of the tree ([workType]), 2 a new one the backend knows; [title] what shows. */
class WorkTypeSearchVo(
    val type: Int,
    val title: String?,
    val workType: WorkTypeBean?,
    val owners: List<WorkTypeBean>,
) {
    companion object {
        /** A hit of the backend's search (null without a name). */
        fun create(tendency: WorkTypeTendencyResp.Tendency): WorkTypeSearchVo? {
            val name = tendency.name?.takeIf { it.isNotBlank() } ?: return null
            val bean = WorkTypeBean(id = tendency.id ?: 0, pid = tendency.pid, level = tendency.level, name = name)
            return WorkTypeSearchVo(2, name, bean, listOf())
        }
    }
}

/** The row after the search hits: [type] 1 "search the backend too", 2 "no more". */
class WorkTypeSearchExtraVo(val type: Int, val title: String)
