/*
 * Keeps the second-level work types that contain at least one of the given third-level ids. As a
 * side effect, it writes the kept list, the looked-up first-level type and the matching leaves
 * into the manager.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

internal class Level2WorkTypeFilter(
    private val leve3WorkTypes: List<Int>,
    private val manager: EnterprisePublishRecruitManager
) : (List<WorkTypeDto>) -> List<WorkTypeDto> {
    override fun invoke(leve2List: List<WorkTypeDto>): List<WorkTypeDto> {
        val level2List = leve2List.filter { it.children?.any { leaf -> leaf?.id?.toInt() in leve3WorkTypes } == true }

        manager.workTypeLevel2List = level2List
        manager.mWorkTypeService.aboutWorkType(level2List.firstOrNull()?.pid ?: 0L)?.let {
            manager.level1WorkType = WorkTypeDto.create(it.self)
        }

        manager.workTypeLevel3List = level2List.flatMap { it.children.orEmpty().filterNotNull() }.filter { it.id?.toInt() in leve3WorkTypes }.distinctBy { it.id }
        // If nothing matched, the caller gets the original list back, while the manager is left
        // holding empty second- and third-level lists.
        return level2List.ifEmpty { leve2List }
    }
}
