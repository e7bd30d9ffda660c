package com.torlanex.workimpl.ui.enterprise.home

import android.content.Context
import com.jz.common.meerkat.event.MarkCompatUtil
import com.torlanex.workimpl.repo.WorkTypeService

/** The page the user came to the zone from (the one under it), for the zone's visit and click marks. */
internal fun markForwardPageValue(): String = MarkCompatUtil.getForwardPage()

/** The work type table the zone's saved work type filters are checked against. */
internal fun createWorkTypeService(context: Context): WorkTypeService = WorkTypeService(context)
