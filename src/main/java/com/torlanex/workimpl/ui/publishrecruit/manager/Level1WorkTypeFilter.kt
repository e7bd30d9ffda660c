/*
 * Turns a list of first-level work types into one flat list of their non-null children. It first
 * keeps entries that pass the exclusivity and specialId checks, then copies each parent's
 * precinctCate onto its children.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/**
 * 发布招聘信息中， 筛选1级工种并扁平化
 *
 * i.e. 筛选出符合条件的1级工种，返回其 children（并把 precinctCate 传给 children）
 */
internal class Level1WorkTypeFilter(private val type: Int, private val specialId: Int) :
    (List<WorkTypeDto>) -> List<WorkTypeDto> {
    override fun invoke(level1WorkTypes: List<WorkTypeDto>): List<WorkTypeDto> {
        // An entry stays only if exclusive is 1 or type is 2, and its companyExclusive ids contain
        // specialId.
        val level1List =
            level1WorkTypes.filter { it.exclusive == 1 || type == 2 }
                .filter { it.companyExclusive.orEmpty().mapNotNull { exclusive -> exclusive?.id }.contains(specialId.toLong()) }
                // 筛选结果为空时，仅在 type == 2 或 (type == 1 且 specialId == 0) 时回退到全部1级工种
                .let { if (it.isEmpty() && (type == 2 || (type == 1 && specialId == 0))) level1WorkTypes else it }

        return level1List.flatMap {
            // This changes the children in place, so the input DTOs still carry the parent's
            // precinctCate after the call.
            it.children?.forEach { item -> item?.precinctCate = it.precinctCate }
            it.children.orEmpty().filterNotNull()
        }
    }
}
