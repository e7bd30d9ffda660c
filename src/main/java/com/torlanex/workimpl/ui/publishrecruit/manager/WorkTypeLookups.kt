package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.WorkTypeService

/** The work types of [ids] known to the tree, in the order asked (null for no ids). */
internal fun WorkTypeService.getWorkTypeListByIds(ids: List<Long>?): List<WorkTypeDto>? =
    ids?.let { queryWorkTypeByIds(it)?.map { po -> WorkTypeDto.create(po).apply { precinctCate = po.precinctCate } } }

/** The work type [id], null when the tree has none. */
internal fun WorkTypeService.getWorkTypeById(id: Long?): WorkTypeDto? = getWorkTypeListByIds(id?.let { listOf(it) })?.firstOrNull()

/** Work type [id] as a recruitment's labels keep it (an Int). */
internal fun WorkTypeService.aboutWorkType(id: Int) = aboutWorkType(id.toLong())
