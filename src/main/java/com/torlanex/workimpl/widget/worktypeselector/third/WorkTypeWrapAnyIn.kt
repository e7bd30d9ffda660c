package com.torlanex.workimpl.widget.worktypeselector.third

import com.torlanex.workimpl.bean.bean.WorkTypeWrap

/** Whether this work type or any work type under it has an id in [ids]. */
fun WorkTypeWrap.anyIn(ids: Collection<Long?>?): Boolean {
    if (ids.isNullOrEmpty()) return false
    return self.id in ids || children.any { it.anyIn(ids) }
}
