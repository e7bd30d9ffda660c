package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties

private class SubmitPropertiesFunction(
    private val isPublish: Boolean,
    private val model: EnterpriseRecruitViewModel,
    private val workTypes: List<WorkTypeDto>,
    private val selectSkillData: List<Int>,
) : (Int) -> ArrayList<WorkTypeProperties> {
    /**
     * The Int argument is unused; only the captured data decides the result.
     */
    override fun invoke(p1: Int): ArrayList<WorkTypeProperties> {

        // Publishing passes no current labels, so the properties come only from work types and
        // skills.
        val it: List<WorkLabelsBean> = if (isPublish) {
            emptyList()
        } else {
            model.labels.value.orEmpty()
        }

        return model.getWorkTypePropertiesList(workTypes, it, selectSkillData, isPublish)
    }
}
