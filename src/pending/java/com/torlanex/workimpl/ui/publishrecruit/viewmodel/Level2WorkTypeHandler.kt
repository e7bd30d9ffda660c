package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

private class Level2WorkTypeHandler(
    private val leve3WorkTypes: List<Int>,
    private val viewModel: EnterpriseRecruitViewModel
) : (List<WorkTypeDto>) -> List<WorkTypeDto> {
    override fun invoke(leve2List: List<WorkTypeDto>) = run {
        // Keeps level-2 entries that have at least one child whose id is in leve3WorkTypes.
        leve2List.filter {
            it.children?.any { child -> leve3WorkTypes.contains(child?.id?.toInt()) } == true
        }.also { selected ->
            viewModel.cacheWorkType2.postValue(selected)
            viewModel.queryLevel1WorkType(selected)
            selected.flatMap { (it.children ?: emptyList()).filterNotNull() }.filter {
                leve3WorkTypes.contains(it.id?.toInt())
            }.distinctBy {
                it.id
            }.also {
                viewModel.setOldSelectedLevel3(it.mapNotNull { child -> child.id })
                viewModel.cacheWorkType3.postValue(it)
            }
        }.ifEmpty {
            leve2List
        }
    }
}
