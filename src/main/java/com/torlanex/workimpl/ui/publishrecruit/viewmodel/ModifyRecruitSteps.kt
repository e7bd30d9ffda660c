package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Activity
import com.jz.basic.BasicRuntime
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.publishrecruit.manager.WorkLabelsCollector

/*
 * The change page's steps (ModifyPublishRecruitmentInfoViewModel), on the phone's work type tree:
 * the recruitment's level-2 work types, its level-3 ones, and its label groups per level-2 type.
 */

/** The level-2 work types of [ids] with their label groups (tags), in the order asked. */
private fun WorkTypeService.level2WithTags(ids: List<Long>): List<WorkTypeDto> {
    val beans = queryAllWorkType().first.associateBy { it.id }
    return ids.distinct().mapNotNull { beans[it]?.let(WorkTypeDto::create) }
}

/** The level-2 type a work type of the recruitment stands under (itself for a level-2 one). */
private fun PublishRecruitmentResult.WorkType.level2Id(): Long = (if (level == 3) pid else id).toLong()

/**
 * The recruitment's level-2 work types (those chosen and the parents of the level-3 ones) into
 * level2ListLD; each work type takes its sort in the tree and its level-2 type's (parentSort).
 */
internal fun getLevel2WorkTypeBody(workTypeList: List<PublishRecruitmentResult.WorkType>, vm: ModifyPublishRecruitmentInfoViewModel) {
    val service = vm.workTypeService
    workTypeList.forEach { wt ->
        val about = service.aboutWorkType(wt.id.toLong()) ?: return@forEach
        wt.sort = about.self.sort ?: 0
        wt.parentSort = (if (wt.level == 3) about.parent?.sort else about.self.sort) ?: 0
    }
    vm.level2ListLD.postValue(service.level2WithTags(workTypeList.filter { it.level == 2 || it.level == 3 }.map { it.level2Id() }))
}

/** Level-2 work types chosen on their own stand for their level-3 ones (level3ListLD). */
internal fun getLevel3WorkTypeBody(workTypeDtoList: List<WorkTypeDto>, @Suppress("UNUSED_PARAMETER") activity: Activity?, vm: ModifyPublishRecruitmentInfoViewModel) {
    val service = vm.workTypeService
    val level3 = workTypeDtoList.mapNotNull { it.id }.distinct()
        .flatMap { id -> service.aboutWorkType(id)?.children.orEmpty() }
        .map { WorkTypeDto(id = it.id, pid = it.pid, level = it.level, name = it.name) }
    vm.level3ListLD.postValue(level3)
}

/**
 * The level-3 work types the recruitment's labels keep (tag_ids per level-2 type), and its own
 * level-3 ones, into selectLevel3ListLD.
 */
internal fun getLevel3WorkTypeFromPropertiesBody(
    workTypeList: List<PublishRecruitmentResult.WorkType>?,
    propertiesList: List<WorkTypeProperties>,
    @Suppress("UNUSED_PARAMETER") activity: Activity?,
    vm: ModifyPublishRecruitmentInfoViewModel,
) {
    val ids = (propertiesList.flatMap { it.tag_ids.orEmpty() }.filterNotNull() +
        workTypeList.orEmpty().filter { it.level == 3 }.map { it.id }).map { it.toLong() }.distinct()
    val level3 = vm.workTypeService.queryWorkTypeByIds(ids).orEmpty()
        .map { WorkTypeDto(id = it.id, pid = it.pid, level = it.level, name = it.name) }
    vm.selectLevel3ListLD.postValue(level3)
}

/** A work type of the recruitment whose labels the change page shows: a level-2 or level-3 one. */
internal val labelFilter: (PublishRecruitmentResult.WorkType) -> Boolean = { it.level == 2 || it.level == 3 }

/** A work type to its level-2 type's id and that type's label groups (each marked with the id). */
internal val labelMapper: (PublishRecruitmentResult.WorkType) -> Pair<Int, List<WorkLabelsBean>> = { wt ->
    val level2 = wt.level2Id()
    val labels = WorkLabelsCollector(WorkTypeService(BasicRuntime.application()).level2WithTags(listOf(level2)))
    labels.forEach { it.work_type_id = level2.toInt() }
    level2.toInt() to labels
}

/** Work types with label groups only. */
internal val nonEmptyLabelFilter: (Pair<Int, List<WorkLabelsBean>>) -> Boolean = { it.second.isNotEmpty() }
