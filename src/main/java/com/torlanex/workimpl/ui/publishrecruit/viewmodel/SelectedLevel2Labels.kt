/*
 * Collects the selected tags of the chosen level-2 work types into label beans ordered by sort.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean

private object SelectedLevel2Labels : (List<WorkTypeDto>) -> List<WorkLabelsBean> {
    override fun invoke(selectedLeve2: List<WorkTypeDto>) = run {
        selectedLeve2.flatMap {
            it.tags?.asSequence()?.asIterable()?.filterNotNull() ?: emptyList()
        }.asSequence().distinctBy {
            it.tagName
        }.filter {
            it.isSelected == true
        }.map {
            WorkLabelsBean(it.tagName.orEmpty(), it.id.toString())
        }.onEach {
            it.isSelected = true
        }.sortedBy {
            it.sort
        }.toList()
    }
}
