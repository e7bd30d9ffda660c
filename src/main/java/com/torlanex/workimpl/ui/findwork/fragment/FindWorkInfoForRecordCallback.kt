/*
 * Wraps a lambda as a function object that forwards each received work list entity to it
 * unchanged.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.bean.worklist.WorkListEntity

/**
 * @describe : 找工作-获取记录对应的招工信息后回调
 */
class FindWorkInfoForRecordCallback(private val callBack : (WorkListEntity) -> Unit) : (WorkListEntity) -> Unit {
    override fun invoke(entity: WorkListEntity) {
        this.callBack(entity)
    }
}
