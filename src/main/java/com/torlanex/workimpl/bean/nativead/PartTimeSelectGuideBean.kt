package com.torlanex.workimpl.bean.nativead

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/** The part-time list's row (layout type 1002) offering part-time work types to pick. */
class PartTimeSelectGuideBean : WorkListEntity(layout_type = 1002) {
    val options: MutableList<WorkTypeDto> = mutableListOf()
    val selected: MutableList<WorkTypeDto> = mutableListOf()
}
