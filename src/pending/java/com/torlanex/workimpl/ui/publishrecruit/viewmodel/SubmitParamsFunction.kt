package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.jz.scaffold.extension.toJsonString

private class SubmitParamsFunction(
    private val params: Map<String, Any>,
    private val isPublish: Boolean,
    private val model: EnterpriseRecruitViewModel,
) : (ArrayList<WorkTypeProperties>) -> Map<String, Any> {
    override fun invoke(it: ArrayList<WorkTypeProperties>): Map<String, Any> {

        // Copies the map so the caller's params stay unchanged.
        val pa = params.toMutableMap()
        pa["work_type_properties"] = it.toJsonString()

        // Only a publish with a positive pending id sends pending_stage 2 and overrides id.
        if (isPublish && model.waitPublishPid > 0) {
            pa["pending_stage"] = 2
            pa["id"] = model.waitPublishPid
        }

        // is_annual is only ever added as 1, never sent as 0.
        if (model.isHaveAnnualRights()) {
            pa["is_annual"] = 1
        }

        return pa
    }
}
