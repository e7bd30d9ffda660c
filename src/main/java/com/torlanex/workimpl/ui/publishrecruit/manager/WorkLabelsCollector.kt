/*
 * Gathers all non-null tags of the given second-level work types and drops duplicates by
 * WorkLabelDistinctKey, keeping the first of each. It then filters, maps and post-processes them
 * with WorkLabelFilter, WorkLabelMapper and WorkLabelOnEach before sorting by sort.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean

/**
 * 把2级工种中的所有标签收集起来
 */
internal object WorkLabelsCollector : (List<WorkTypeDto>) -> List<WorkLabelsBean> {
    override fun invoke(selectedLeve2: List<WorkTypeDto>): List<WorkLabelsBean> {
        return selectedLeve2.flatMap { it.tags.orEmpty().filterNotNull() }.asSequence()
            .distinctBy(WorkLabelDistinctKey)
            .filter(WorkLabelFilter)
            .map(WorkLabelMapper)
            .onEach(WorkLabelOnEach)
            .sortedBy { it.sort }
            .toList()
    }
}
