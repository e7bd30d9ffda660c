/*
 * Reduces a MyRecruitBean to three flags for the block-info check. The first is whether any work
 * type looked up from the projects' first-level tags has readPrecinctCate() equal to "A". The
 * second is whether any project has a positive pub_type. The third is whether any project exists.
 */
package com.torlanex.messageimpl.viewmodel

import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.bean.MyRecruitBean
import com.jz.worki.iservice.IWorkTypeService

internal object CheckBlockInfoRecruitMapper :
    (MyRecruitBean) -> Triple<Boolean, Boolean, Boolean> {
    override fun invoke(bean: MyRecruitBean): Triple<Boolean, Boolean, Boolean> {

        val projectList = bean.project_list ?: arrayListOf()
        val hasPubType = projectList.any { project -> project.pub_type > 0 }

        // If the service or its result is null, an empty list is used, so the first flag is false.
        val workTypeList =
            ARouter.getInstance().navigation(IWorkTypeService::class.java)?.queryWorkTypes(
                projectList.map { project ->
                    project.lv1_work_type_tags?.map { num ->
                        num.toLong()
                    } ?: emptyList()
                }.flatten())

        val hasACate: Boolean = (workTypeList ?: emptyList()).any { workType ->
            workType.readPrecinctCate() == "A"
        }

        return Triple<Boolean, Boolean, Boolean>(
            hasACate,
            hasPubType,
            projectList.isNotEmpty()
        )
    }
}
