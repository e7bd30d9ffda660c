package com.torlanex.workimpl.repo.filter.worktype

import com.torlanex.workimpl.bean.bean.WorkTypeWrap

/** Narrows the groups a picker shows (null: show them all). */
fun interface WorkTypeWrapsFilter {
    fun filter(source: List<WorkTypeWrap>?): List<WorkTypeWrap>?
}
