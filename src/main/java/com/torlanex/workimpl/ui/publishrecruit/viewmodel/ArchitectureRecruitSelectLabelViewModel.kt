/*
 * Turns the recruit labels a user has ticked into job-property requests and validates those ticks
 * before submission. `labelList` must be set before `getCurrentPageProperties` is subscribed. That
 * method builds one property bean per label that has a ticked, non-edit item, rejects out-of-range
 * salaries with a BusinessException, merges in the caller's beans and maps the survivors to
 * `PostJobPropertyReq`. `getWorkTypePropertiesList` applies the same selection and salary rules to
 * a passed-in list, but returns a message instead of throwing.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import com.torlanex.workimpl.bean.dto.req.PostJobPropertyReq
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.keel.error.BusinessException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable

class ArchitectureRecruitSelectLabelViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    /**
     * Only getCurrentPageProperties reads this; if it is null then, the stream fails with a
     * BusinessException.
     */
    var labelList: List<WorkLabelsBean>? = null

    fun getCurrentPageProperties(properties: List<WorkTypeProperties.PropertiesBean>): Observable<List<PostJobPropertyReq>> {
        return Observable.fromCallable {
            // The list is read at subscription time, so it can still be assigned after the
            // Observable is built.
            labelList ?: throw BusinessException(0, "数据错误")
        }.map { labels ->
            labels.filter { labelItem -> labelItem.list.any { it.isCheck && !it.isEdit } }
                .map { label ->
                    val inputValue = WorkPublishRecruitUtil.getInputLabel(label)
                    val property = label.list.find { it.isCheck && !it.isEdit }
                    //选择面议之外其他选项没有数字输入，有input标志位的将新增input传参，无input标志位的将新增标签选中传参
                    return@map if (inputValue.isEmpty() && label.haveInputBox() && property?.name != "面议")
                    {
                        // The empty property_ids ensure the non-empty filter below drops this
                        // bean, so an unanswered input box contributes nothing.
                        WorkTypeProperties.PropertiesBean().apply {
                            type_id = label.type
                            note = inputValue
                            property_ids = arrayListOf()
                        }
                    } else {
                        // Salary ranges containing "-" skip the numeric check.
                        if (label.haveInputBox() && (property?.name == "元/月" || property?.name == "元/天") && !inputValue.contains(
                                "-"
                            )
                        ) {
                            // Text that is not a number becomes 0, which is below both minimums
                            // and is therefore rejected.
                            val inputVal = runCatching { inputValue.toFloat() }.getOrDefault(0f)
                            // Bounds are inclusive: for "元/天", 100 and 1000 pass and 50 throws;
                            // for "元/月", 2000 to 20000 pass and 1500 throws.
                            if ((inputVal > 1000 || inputVal < 100) && property?.name == "元/天" || (inputVal > 20000 || inputVal < 2000) && property?.name == "元/月") {
                                throw BusinessException(0, "请输入正确的薪资")
                            }

                        }
                        WorkTypeProperties.PropertiesBean().apply {
                            type_id = label.type
                            note = inputValue
                            property_ids = label.list.filter { it.isCheck && !it.isEdit }
                                .map { it.id }
                        }
                    }
                }
                .plus(properties)
                .filter { !it.property_ids.isNullOrEmpty() }
                .filter { propertiesBean ->
                    // 备注不是数字时保留，是数字时去掉为 0 的项
                    val value = runCatching { propertiesBean.note.toFloat() }
                    // A note that fails to parse, including an empty note, is kept. A numeric note
                    // equal to zero, such as "0" or "0.0", is dropped, while "3" is kept.
                    value.exceptionOrNull() != null || value.getOrDefault(0f) != 0f
                }
        }.map { pro ->
            val list = arrayListOf<PostJobPropertyReq>()
            for (it in pro) {
                list.add(
                    PostJobPropertyReq(
                        it.note,
                        it.property_ids.map { property -> property.toLong() },
                        it.type_id
                    )
                )
            }
            list
        }
    }

    /**
     * 校验已选标签，返回错误提示，校验通过时返回空字符串
     */
    fun getWorkTypePropertiesList(tags: List<WorkLabelsBean> = emptyList()): String {
        // A label counts as selected only if some item is ticked and not being edited, the same
        // rule the stream uses.
        val labelList =
            tags.filter { label -> label.list.any { it.isCheck && !it.isEdit } }
        val mustTags = tags.filter { it.must_optional == 1 }
        for (label in mustTags) {
            // This relies on WorkLabelsBean equality, and the first required label missing from
            // the selection decides the message.
            if (!labelList.contains(label)) {
                return "请选择" + label.name
            }
        }
        for (label in labelList) {
            var inputValue = ""
            // A BusinessException here is ignored and the input treated as empty; in the stream,
            // the same exception ends the Observable with an error.
            try {
                inputValue = WorkPublishRecruitUtil.getInputLabel(label)
            } catch (e: BusinessException) {
            }
            val property = label.list.find { it.isCheck && !it.isEdit }
            // An optional label with empty input passes silently, and its salary check in the else
            // branch is skipped.
            if (inputValue.isEmpty() && label.haveInputBox() && property?.name != "面议")
                when (label.must_optional) {
                    1 -> return "请输入" + label.name
                }
            else if ((property?.name == "元/月" || property?.name == "元/天") && label.haveInputBox() && !inputValue.contains(
                    "-"
                )
            ) {
                val inputVal = runCatching { inputValue.toFloat() }.getOrDefault(0f)
                if ((inputVal > 1000 || inputVal < 100) && property?.name == "元/天" || (inputVal > 20000 || inputVal < 2000) && property?.name == "元/月") {
                    return "请输入正确的薪资"
                }

            }

        }
        // An empty string means every check passed.
        return ""
    }

}
