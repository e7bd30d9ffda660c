/*
 * Fills a tracking event for the delete-expected-position dialog on the find-work page's main
 * block; seat is 3 when the given list is empty, otherwise 1.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.jz.common.meerkat.MeerkatParamConfigurator

/**
 * @describe : 找工作-删除简历期望职位弹窗事件
 */
class WorkTypeDeleteDialogEvent(private val after: List<WorkTypeDto>) : (MeerkatParamConfigurator) -> Unit {
    override fun invoke(onEvent: MeerkatParamConfigurator) {
        onEvent.apply {
            userId()
            page("/find/work")
            block("main")
            title("删除简历期望职位弹窗")
            seat(if (after.isEmpty()) 3 else 1)
        }
    }
}
