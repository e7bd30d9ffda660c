package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

// The work type codes the part-time home sends: a work type's id, as the find-work lists and the
// worker card take them ("" without one).

internal fun WorkTypeDto.lastSelectWorkTypeCode(): String? = id?.toString()

internal fun WorkTypeDto.workTypeCode(): String = getWorkTypeId()

internal fun WorkTypeDto.fullTimeWorkTypeCode(): String = getWorkTypeId()

internal fun WorkTypeDto.partTimeWorkTypeCode(): String = getWorkTypeId()
