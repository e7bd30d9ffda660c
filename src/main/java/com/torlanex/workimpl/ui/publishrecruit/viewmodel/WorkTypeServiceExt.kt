package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.repo.WorkTypeAbout
import com.torlanex.workimpl.repo.WorkTypeService

/** The work type tree for a view model's application. */
internal val Application.workTypeService2: WorkTypeService get() = WorkTypeService(this)

/** The look-ups by the Int ids a recruitment's labels keep. */
internal fun WorkTypeService.aboutWorkType(id: Int): WorkTypeAbout? = aboutWorkType(id.toLong())

internal fun WorkTypeService.queryWorkTypeByIds(ids: List<Int>): List<WorkTypeV2Po>? = queryWorkTypeByIds(ids.map { it.toLong() })
