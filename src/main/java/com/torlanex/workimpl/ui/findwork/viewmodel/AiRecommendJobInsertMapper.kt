/*
 * Removes from a response's job list any entry whose work_info pid already appears in dataList,
 * then returns the same root with its list replaced.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.jz.scaffold.keel.bean.RespRoot

/**
 * 插入AI推荐列表前，去掉列表中已有的职位
 */
private class AiRecommendJobInsertMapper(private val dataList: List<WorkListEntity>) :
    (RespRoot<WorkListEntityResult>) -> RespRoot<WorkListEntityResult> {
    override fun invoke(root: RespRoot<WorkListEntityResult>): RespRoot<WorkListEntityResult> {
        root.data?.let { dto ->
            if (dto.list?.isNotEmpty() == true) {
                // Entries of dataList with no work_info or pid add nothing to the set.
                val pids = dataList.mapNotNull { it.work_info?.pid }.toSet()
                // A response entry with no pid yields null, which is never in pids, so it is kept.
                dto.list = dto.list
                    .orEmpty()
                    .filter { it.work_info?.pid !in pids }.toMutableList()
            }
        }
        return root
    }
}
