/*
 * Hands the first list entry to the callback, or null if data, the list or its first element is
 * absent, whatever the response status.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.jz.scaffold.keel.bean.RespRoot
import kotlin.Unit

private class FindWorkInfoForRecordSuccess1(private val callBack: (record: WorkListEntity?) -> Unit) : (RespRoot<WorkListEntityResult>) -> Unit {
    override fun invoke(root: RespRoot<WorkListEntityResult>) {
        callBack.invoke(root.data?.list?.firstOrNull())
    }
}
