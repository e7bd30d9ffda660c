package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.ui.publishrecruit.manager.WorkLabelsCollector

/*
 * The steps of the enterprise view model's default labels (IniDefaultDataSource): the tree's
 * level-1 work types to the form's level-2 ones, those holding the chosen level-3 ones (kept on
 * the view model as the form's choice) to their label groups, sorted.
 */

/** Level-1 work types to the form's level-2 ones. */
internal typealias DisplayTypeMapper = Level1WorkTypeSelector

/**
 * Keeps the level-2 work types holding the chosen level-3 [ids] (all of them when none does) as
 * the view model's choice, and gives their label groups.
 */
internal class SelectedIdsApplier(
    private val ids: List<Int?>,
    private val model: EnterpriseRecruitViewModel,
) : (List<WorkTypeDto>) -> List<WorkLabelsBean> {
    override fun invoke(level2List: List<WorkTypeDto>): List<WorkLabelsBean> {
        val chosen = level2List.filter { it.children?.any { child -> child?.id?.toInt() in ids } == true }
        if (chosen.isNotEmpty()) {
            model.cacheWorkType2.postValue(chosen)
            val level3 = chosen.flatMap { it.children.orEmpty().filterNotNull() }.filter { it.id?.toInt() in ids }.distinctBy { it.id }
            model.oldSelectedLevel3 = level3.mapNotNull { it.id }
            model.cacheWorkType3.postValue(level3)
        }
        return WorkLabelsCollector(chosen.ifEmpty { level2List })
    }
}

/** By the labels' sort. */
internal class LabelSorter : (List<WorkLabelsBean>) -> List<WorkLabelsBean> {
    override fun invoke(labels: List<WorkLabelsBean>): List<WorkLabelsBean> = labels.sortedWith(ResetLabelsComparator())
}
