package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.ResetLabelsComparator

/*
 * The steps of the enterprise form's label pipeline (DealDataLabelsMapper, WorkLabelsCollector):
 * the tree's level-1 work types narrowed to the form's level-2 ones, those narrowed to the chosen
 * level-3 ones, their label groups (type 14, the licences, has a view of its own) as form labels,
 * sorted, then checked as the recruitment's saved properties say.
 */

/** Level-1 work types to the form's level-2 ones. */
internal typealias WorkLabelConverter = Level1WorkTypeFilter

/** Checks the labels the recruitment's saved properties name. */
internal typealias WorkLabelAssembler = WorkLabelsChecker

/** One label group per label type. */
internal object WorkLabelDistinctKey : (WorkTypeTagDto) -> Any? {
    override fun invoke(tag: WorkTypeTagDto): Any? = tag.type
}

/**
 * The level-2 work types holding the chosen level-3 ones ([Level2WorkTypeFilter], which keeps
 * them on the manager), and their label groups. As a predicate ([Companion]): a group the form
 * shows, one with options and not the licences.
 */
internal class WorkLabelFilter(
    private val level3Ids: List<Int?>,
    private val manager: EnterprisePublishRecruitManager,
) : (List<WorkTypeDto>) -> List<WorkLabelsBean> {
    override fun invoke(level2List: List<WorkTypeDto>): List<WorkLabelsBean> =
        WorkLabelsCollector(Level2WorkTypeFilter(level3Ids.filterNotNull(), manager)(level2List))

    companion object : (WorkTypeTagDto) -> Boolean {
        override fun invoke(tag: WorkTypeTagDto): Boolean = tag.type != null && tag.type != 14 && !tag.value.isNullOrEmpty()
    }
}

/** A work type's label group as a form label with its options. */
internal object WorkLabelMapper : (WorkTypeTagDto) -> WorkLabelsBean {
    override fun invoke(tag: WorkTypeTagDto): WorkLabelsBean = WorkLabelsBean().apply {
        id = tag.id?.toInt() ?: 0
        name = tag.name
        label_name = tag.name
        type = tag.type
        list = tag.value.orEmpty().filterNotNull().map { value ->
            WorkLabelsBean.LabelBean().apply {
                id = value.id?.toInt() ?: 0
                setName(value.name)
            }
        }.toMutableList()
    }
}

/** A work type's labels are not typed in and count as the work type's. */
internal object WorkLabelOnEach : (WorkLabelsBean) -> Unit {
    override fun invoke(label: WorkLabelsBean) {
        label.setEdit(false)
        label.tagType = WorkLabelsBean.TagTypeEnum.Worktype
    }
}

/** By the labels' sort. */
internal object WorkLabelSorter : (List<WorkLabelsBean>) -> List<WorkLabelsBean> {
    override fun invoke(labels: List<WorkLabelsBean>): List<WorkLabelsBean> = labels.sortedWith(ResetLabelsComparator())
}
