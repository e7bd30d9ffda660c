package com.torlanex.workimpl.bean.nativead

import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/** The find-work list's row (layout type 1001) asking the worker to complete a career strength. */
class CompleteCareerStrengthGuideBean : WorkListEntity(layout_type = 1001) {
    val careerStrengthCompletes: MutableList<CareerStrengthCompleteDto.CareerStrength> = mutableListOf()
}
