package com.torlanex.workimpl.widget.worktypeselector.secondary

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/**
 * Whether [selected] holds this work type or one under it: one of its children (or theirs), or a
 * work type whose parent or grandparent is this one.
 */
internal fun WorkTypeDto.affinitySelf(selected: Collection<WorkTypeDto>?): Boolean {
    if (selected.isNullOrEmpty()) return false
    return selected.any { s ->
        s == this || (id != null && (s.pid == id || s.ppid == id)) ||
            children?.any { c -> c == s || c.children?.contains(s) == true } == true
    }
}
