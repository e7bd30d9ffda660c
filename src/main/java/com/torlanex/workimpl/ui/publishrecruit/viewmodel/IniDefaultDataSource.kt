/*
 * Builds the checked label groups for the recruit-publishing page from saved work-type properties.
 * invoke first picks the tag ids to check. It then loads every work type into a three-level
 * WorkTypeDto tree and passes it through DisplayTypeMapper, SelectedIdsApplier and LabelSorter.
 * Last, it re-applies each saved property's checked ids and notes, and the result is emitted as a
 * single-item Observable.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.util.WorkTypeWrapper
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * 默认数据源：整理出要显示的内容，并勾选
 * @param selectedLevel3 选中的三级标签，为空时取 properties 中非 0 的 tag_ids
 */
internal class IniDefaultDataSource(
    private val selectedLevel3: List<Long>?,
    private val model: EnterpriseRecruitViewModel,
    private val type: Int,
    private val specialId: Int,
) : (List<WorkTypeProperties>) -> ObservableSource<out List<WorkLabelsBean>> {
    override fun invoke(properties: List<WorkTypeProperties>): ObservableSource<out List<WorkLabelsBean>> {

        // With no explicit selection, every non-zero tag id across all properties is used and
        // duplicates are kept: tag_ids [0, 5] and [7] give [5, 7].
        val list = if (selectedLevel3.isNullOrEmpty()) {
            properties.flatMap { it.tag_ids ?: emptyList() }.filter { it != 0 }
        } else {
            selectedLevel3.map { it.toInt() }
        }

        // 1、查询所有工种
        val allWorkTypes = model.mWorkTypeService.queryAllWorkType()?.let {
            // A null query result becomes an empty list through orEmpty, so the tree below is
            // empty.
            WorkTypeWrapper.wrapToDisplay(it.first, it.second)
        }.orEmpty()

        // Copies the display tree into WorkTypeDto nodes exactly three levels deep; level-three
        // nodes get no children assigned here.
        val deep3dtos = allWorkTypes.map { level1 ->

            val workTypeDto = WorkTypeDto.create(level1.self)

            workTypeDto.children = level1.children.map { level2 ->
                val level2Dto = WorkTypeDto.create(level2.self)

                level2Dto.children = level2.children.map { level3 ->
                    WorkTypeDto.create(level3.self)
                }.toMutableList()

                level2Dto
            }.toMutableList()

            workTypeDto
        }

        // 构造出显示的标签
        return Observable.just(deep3dtos)
            .map(DisplayTypeMapper(type, specialId))
            // 2、根据选中的ID勾选
            .map(SelectedIdsApplier(list, model))
            .map(LabelSorter())
            .map {
                // 所有出现过的工种属性，按 type_id 去重
                val propertiesMap = properties.flatMap { it.properties }.distinctBy { it.type_id }

                // distinctBy keeps only the first property per type_id, and that property supplies
                // each matching group's saved state.
                it.forEach { labelsBean ->

                    // 当前标签对应的属性  其中的ID  在当前页面上显示并勾选
                    val propertyBean = propertiesMap.firstOrNull { propertyBean ->
                        propertyBean.type_id == labelsBean.type
                    }
                    propertyBean?.let { propertieBean ->
                        propertieBean.property_ids?.forEach {
                            // Each saved id checks the first child with that id; ids matching no
                            // child are skipped.
                            labelsBean.list.firstOrNull { child -> child.id == it }?.isCheck = true
                        }

                        if (labelsBean.haveInputBox()) {
                            // The first child's name is replaced by the saved note, which may be
                            // null.
                            labelsBean.list.getOrNull(0)?.name = propertieBean.note
                        }

                        if (labelsBean.isWorkDateAndWorkTime()) {
                            if (!propertieBean.note.isNullOrEmpty()) {
                                // Only a non-empty note is parsed, into the first child marked as
                                // the custom date or time option.
                                labelsBean.list.firstOrNull { of -> of.isWorkDateOrWorkTimeCustom() }
                                    ?.noteConvertToWorkDateOrTime(propertieBean.note)
                            }
                        }
                    }

                    // Runs after saved ids are applied, so only still-unchecked input-box groups
                    // get a default: the child at index 1, skipped with fewer than two children.
                    if (labelsBean.haveInputBox() && labelsBean.list.none { offer -> offer.isCheck }) {
                        // 没有标签有勾选  默认勾选一个
                        labelsBean.list.getOrNull(1)?.isCheck = true
                    }

                }

                it
            }
    }
}
