package com.torlanex.workimpl.bean.bean

/** A work type with the work types shown under it in a picker. */
class WorkTypeWrap(val self: WorkTypeBean, val children: List<WorkTypeWrap> = emptyList())

/** What a picker hands back: the work types picked. */
class WorkTypeSelectResult(val selected: List<WorkTypeBean> = emptyList())
