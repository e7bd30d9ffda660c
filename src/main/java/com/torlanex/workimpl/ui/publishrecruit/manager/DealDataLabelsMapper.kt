/*
 * Turns a list of work-type properties into an observable list of label beans. It first chooses
 * the ids to filter by and stores, on the shared manager, the property_ids of the first property
 * with type_id 14. It then builds a three-level WorkTypeDto tree from the manager's work-type
 * service. The tree goes through the converter, filter, sorter and assembler stages, in that
 * order.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.util.WorkTypeWrapper

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class DealDataLabelsMapper(
    private val selectedLevel3: List<Long>?,
    private val manager: EnterprisePublishRecruitManager,
    private val type: Int,
    private val specialId: Int
) : (List<WorkTypeProperties>) -> ObservableSource<out List<WorkLabelsBean>> {

    override fun invoke(properties: List<WorkTypeProperties>): ObservableSource<out List<WorkLabelsBean>> {
        // Explicit level-3 selections take priority. Otherwise the tag ids of every property are
        // used with zeros dropped, so tag_ids [3, 0] and [5] give [3, 5].
        val preFilterDataList: List<Int?> = when {
            !selectedLevel3.isNullOrEmpty() -> selectedLevel3.map { it.toInt() }
            else -> properties.flatMap { property -> property.tag_ids ?: emptyList() }.filter { it != 0 }
        }

        // This is a side effect on the manager that happens as soon as invoke runs. It becomes
        // null when no property has type_id 14.
        manager.selectedSkillIdList = properties.flatMap { it.properties }.firstOrNull { it.type_id == 14 }?.property_ids


        // Observable.just takes an already computed value, so the query runs at invoke time rather
        // than at subscription. A null query result becomes an empty list.
        return Observable.just(
            (manager.mWorkTypeService.queryAllWorkType())
                ?.let { workNature -> WorkTypeWrapper.wrapToDisplay(workNature.first, workNature.second) }
                .orEmpty()
                .map { wrap ->
                    WorkTypeDto.create(wrap.self).apply {
                        this.children = wrap.children.map { wrap ->
                            WorkTypeDto.create(wrap.self).apply {
                                this.children = wrap.children.map { WorkTypeDto.create(it.self) }.toMutableList()
                            }
                        }.toMutableList()
                    }
                }
        ).map(WorkLabelConverter(type, specialId))
            .map(WorkLabelFilter(preFilterDataList, manager))
            .map(WorkLabelSorter)
            .map(WorkLabelAssembler(properties))
    }
}
