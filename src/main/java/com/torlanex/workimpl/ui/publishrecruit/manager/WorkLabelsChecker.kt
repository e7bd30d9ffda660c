/*
 * Marks label options as checked in place, using saved work-type properties matched by each
 * label's type against a property's type_id. It also fills note text into input boxes or into
 * custom date and time options. It returns the same list it was given.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties

/**
 * 根据回填的 [WorkTypeProperties]，遍历标签，把对应项直接设置为选中
 *
 * @return 返回这个意义不大，因为在 dto 内部进行比对设置选中，这个 invoke 函数内入参的引用类型，所有直接返回引用类型原对象
 */
internal class WorkLabelsChecker(private val properties: List<WorkTypeProperties>) :
    (List<WorkLabelsBean>) -> List<WorkLabelsBean> {
    override fun invoke(labels: List<WorkLabelsBean>): List<WorkLabelsBean> {
        // Only the first property for each type_id is kept, so the selections of a later duplicate
        // are ignored.
        val properties = this.properties.flatMap { it.properties }.distinctBy { it.type_id }

        labels.forEach { v ->
            val propertyId = properties.firstOrNull { it.type_id == v.type }
            if (null != propertyId) {
                propertyId.property_ids?.forEach { checkedId ->
                    v.list.indexOfFirst { checkedId == it.id }
                        .takeIf { it != -1 }
                        ?.let { v.list[it].isCheck = true }
                }
                if (v.haveInputBox()) v.list.getOrNull(0)?.name = propertyId.note
                if (v.isWorkDateAndWorkTime && !propertyId.note.isNullOrEmpty()) {
                    v.list.find { it.isWorkDateOrWorkTimeCustom }?.noteConvertToWorkDateOrTime(propertyId.note)
                }
            }
            // An input-box label with no checked option defaults to its second option, at index 1,
            // whether or not a property matched it.
            if (v.haveInputBox() && v.list.none { it.isCheck }) v.list.getOrNull(1)?.isCheck = true
        }
        return labels
    }
}
