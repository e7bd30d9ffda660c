/*
 * Picks the level-1 work types allowed for the given type and specialId and flattens them into
 * their non-null children.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

internal class Level1WorkTypeSelector(
    private val type: Int,
    private val specialId: Int
) : (List<WorkTypeDto>) -> List<WorkTypeDto> {
    override fun invoke(level1WorkTypes: List<WorkTypeDto>) = run {
        level1WorkTypes.filter { (it.exclusive == 1) || type == 2 }.let {
            it.filter {
                it.companyExclusive?.map { it?.id } .orEmpty().contains(specialId.toLong())
            }.ifEmpty {
                // This is the fallback when no company matches: type 2, or type 1 with specialId
                // 0, gets every input entry unfiltered, while type 3 with no match, for example,
                // yields nothing.
                if (type == 2 || (type == 1 && specialId == 0)) {
                    level1WorkTypes
                } else {
                    emptyList()
                }
            }
        }.flatMap {
            // Each child takes on its parent's precinctCate in place.
            it.children?.forEach { child -> child?.precinctCate = it.precinctCate }
            (it.children ?: emptyList()).filterNotNull()
        }
    }
}
