/*
 * Turns the label selections of an enterprise recruitment form into the request payload that
 * subclasses submit, validating as it goes. getWorkTypePropertiesList keeps the labels that have a
 * checked, non-edit option. It enforces required labels and salary ranges, builds one
 * PropertiesBean per kept label, and wraps them with the work type ids in a single
 * WorkTypeProperties. With isThrowException false, validation failures are skipped instead of
 * raised, so partial input can still be packed.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.keel.error.BusinessException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

/**
 * desc ：企业端发布招聘信息ViewModel共有的属性提出来
 */
open class BaseEnterpriseRecruitViewModel(app: Application) : EasyAndroidViewModelKt(app) {
    /**
     * Created on first access and then reused by every later call on this view model.
     */
    internal val mWorkTypeService by lazy {
        WorkTypeService(application)
    }

    protected fun getWorkTypePropertiesList(
            workTypes: List<WorkTypeDto>,
            tags: List<WorkLabelsBean> = emptyList(),
            selectSkillData: List<Int>? = null,
            isThrowException: Boolean=true): ArrayList<WorkTypeProperties> {

        // A tag counts as selected when any of its options is checked and is not an edit entry;
        // only these tags produce properties below.
        val selectDataList = tags.filter { tag -> tag.list.any { it.isCheck && !it.isEdit } }
        // 必填项里还有没选的
        tags.filter { it.must_optional == 1 }.forEach {

            // A required tag with no qualifying option fails here, with the tag's name in the
            // message, but only in strict mode.
            if (!selectDataList.contains(it)) {
                if(isThrowException) {
                    throw BusinessException(0, "请选择${it.name}")

                }
            }
        }


        // After mapping, beans whose note parses to exactly 0 are dropped; an empty or non-numeric
        // note fails to parse and is kept.
        val propertiesBeanList = selectDataList.mapNotNull { tag ->
            //输入框
            val inputStr = try {
                // Input errors are rethrown in strict mode and otherwise replaced by an empty
                // string, which then falls into the missing-input branch below.
                WorkPublishRecruitUtil.getInputLabel(tag)
            } catch (e: BusinessException) {
                if(isThrowException) {
                    throw e
                }else{
                    ""
                }
            }
            val selStatus = tag.list.firstOrNull { item -> item.isCheck && !item.isEdit }
            //未输入=》抛出异常
            if (inputStr.isEmpty() && tag.haveInputBox() && selStatus?.name != "面议") {
                if (tag.must_optional == 1 && isThrowException) {
                    throw BusinessException(0, "请输入${tag.name}")
                }
                null
            } else {
                // 薪资需在合理范围内
                if ((selStatus?.name == "元/月" || selStatus?.name == "元/天") && tag.haveInputBox() && !inputStr.contains("-")) {
                    if(isThrowException) {
                        // This check runs only for a single value with no "-" under "元/天" or
                        // "元/月". For example, 500 per day passes, while 50 or 1500 per day fails,
                        // and 3000 per month passes. Text that is not a number parses as 0 and so
                        // always fails.
                        val number = runCatching { inputStr.toFloat() }.getOrDefault(0f)
                        if (((number > 1000 || number < 100) && selStatus?.name == "元/天") ||
                                ((number > 20000 || number < 2000) && selStatus?.name == "元/月")) {
                            throw BusinessException(0, "请输入正确的薪资")
                        }
                    }
                }
                WorkTypeProperties.PropertiesBean().apply {
                    type_id = tag.type
                    note = inputStr
                    property_ids = tag.list.filter { it.isCheck && !it.isEdit }.map { it.id }
                }
            }
        }.filter { bean ->
            // 输入值为0的项不保存
            runCatching { bean.note.toFloat() }.let { result ->
                result.exceptionOrNull() != null || result.getOrDefault(0f) != 0f
            }
        }
        val workTypeProperties = WorkTypeProperties()
        workTypeProperties.properties = ArrayList(propertiesBeanList)
        workTypeProperties.tag_ids = workTypes.map { it.id?.toInt()?:0 }.toMutableList()
        // The parent id comes from the first work type only; an empty list or a null pid gives 0,
        // as does a null id in tag_ids.
        workTypeProperties.work_type_id = workTypes.getOrNull(0)?.pid?.toInt()?:0
        val resultList = arrayListOf(workTypeProperties)
        // Skill ids are appended after the zero filter, so this entry with type_id 14 and an empty
        // note is always kept.
        if (!selectSkillData.isNullOrEmpty()) {
            resultList[0].properties.add(
                    WorkTypeProperties.PropertiesBean().apply {
                        type_id = 14
                        note = ""
                        property_ids = selectSkillData.map { it }
                    }
            )
        }
        return resultList
    }
}
