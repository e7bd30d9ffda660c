/*
 * Backs the screen for editing an already published recruitment post. It submits the edited post
 * and loads work-type levels. It also turns the post's work types and stored property JSON into
 * editable label groups, then turns the user's choices back into property JSON. setData has to run
 * first, because it fills labelData and properties, and getLabelList, setLabelList and
 * getWorkTypeProperties read and rewrite those two fields. Network calls are RxJava chains handed
 * to add and report through LiveData with postValue. Work-type lookups run in viewModelScope on
 * the IO dispatcher.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.PublishProperty
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.common.keel.model.dto.BlockWordDto
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModifyPublishRecruitmentInfoViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    //敏感词
    val sensitiveDataLD = MutableLiveData<List<BlockWordDto>>()

    val modifyRecruitmentLD = MutableLiveData<RespRoot<PublishRecruitmentResult>>()
    //提交发布招工信息
    fun modifyRecruitment(proDescription: String?, telPhone: String?, linkName: String?, addressCode: String?,
                          address: String?, workType: String?, vcode: Int?, proLocation: String?, id: Int?, workTypeProperties: String?) {
        // An empty or null workTypeProperties is sent as null, and id goes in the last position.
        // The result is emitted one second late because of delay, and it is posted with postValue,
        // so the chain may finish off the main thread.
        add(PublishRecruitmentRepository.publishRecruitment(proDescription,
            telPhone,
            linkName,
            addressCode,
            address,
            workType,
            vcode,
            proLocation,
            null, null, if (TextUtils.isEmpty(workTypeProperties)) null else workTypeProperties, id)
            .delay(1, TimeUnit.SECONDS)
            .exceptionSystem()
            .toastException(this)
            .loading(this)
            .subscribe { modifyRecruitmentLD.postValue(it) })
    }

    val publishRecruitmentLD = MutableLiveData<PublishRecruitmentResult>()

    val level3ListLD = MutableLiveData<List<WorkTypeDto>>() //三级工种数据
    val selectLevel3ListLD = MutableLiveData<List<WorkTypeDto>>() //已选的的三级工种列表数据
    val level2ListLD = MutableLiveData<List<WorkTypeDto>>() //二级工种列表数据
    val refreshBottomButton = MutableLiveData<Any?>()
    val workTypeService = WorkTypeService(application)
    fun getLevel2WorkType(activity: Activity?, workTypeList: List<PublishRecruitmentResult.WorkType>?) {
        // An empty or null list publishes an empty level-2 list at once with setValue, so this
        // branch must run on the main thread. Otherwise the lookup runs in getLevel2WorkTypeBody
        // on the IO dispatcher, which receives this view model.
        if (workTypeList.isNullOrEmpty()) {
            level2ListLD.value = java.util.ArrayList()
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            getLevel2WorkTypeBody(workTypeList,this@ModifyPublishRecruitmentInfoViewModel)
        }
    }

    /**
     * 获取三级工种列表数据
     */
    fun getLevel3WorkType(activity: Activity?, workTypeDtoList: List<WorkTypeDto>) {
        // An empty input launches nothing and leaves every LiveData untouched.
        if (workTypeDtoList.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            getLevel3WorkTypeBody(workTypeDtoList,activity,this@ModifyPublishRecruitmentInfoViewModel)
        }
    }

    //从返回数据中获取已选三级工種
    fun getLevel3WorkTypeFromProperties(activity: Activity?, propertiesList: List<WorkTypeProperties>, workTypeList: List<PublishRecruitmentResult.WorkType>?) {
        if (propertiesList.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            getLevel3WorkTypeFromPropertiesBody(workTypeList,propertiesList,activity,this@ModifyPublishRecruitmentInfoViewModel)
        }
    }

    /**
     * Parsed work_type_properties of the loaded post. setData sets it, and getSubmitData replaces
     * it with a list that merges in the user's selections.
     */
    var properties: List<WorkTypeProperties>? = null
    /**
     * Pairs of a work type id and its label groups, in sorted order, built by setData.
     * getSubmitData uses first as work_type_id. The field stays null until setData runs.
     */
    var labelData: List<Pair<Int, List<WorkLabelsBean>>>? = null

    /**
     * Returns true as soon as one entry has at least one tag id. A null or empty list, or entries
     * with only empty tag_ids, give false.
     */
    fun isHaveProperties(propertiesList: List<WorkTypeProperties>?): Boolean {
        if (propertiesList.isNullOrEmpty()) {
            return false
        }

        propertiesList.forEach {
            if (!it.tag_ids.isNullOrEmpty()) {
                return true
            }
        }

        return false
    }

    /**
     * 检查编辑的工种tagID 个数与 成功获取的三级工种个数是否一直
     * true 为正常
     */
    fun propertiesTagIdIsSameLevel3WorkType(workTypeProperties: String?, level3Size: Int): Boolean {
        if (TextUtils.isEmpty(workTypeProperties)) {
            return false
        }
        val properties = JsonProxy.instance().jsonToList(workTypeProperties, WorkTypeProperties::class.java)
        if (properties.isNullOrEmpty()) return false
        // Counts tag ids across all entries. For example, tag_ids [1,2] and [3] give 3, which is
        // then compared with level3Size.
        var tagIdSize = 0
        properties.forEach {
            if (!it.tag_ids.isNullOrEmpty()) tagIdSize += it.tag_ids.size
        }

        //编辑状态的tag_id size 与请求到的三级工种个数不一致
        if (level3Size != tagIdSize) {
            // On a mismatch the result is still true if the first entry's properties contain one
            // with type_id 14. Only the first entry is examined.
            if (properties[0].properties.find {
                    it.type_id == 14
                } == null) {
                return false
            }
        }

        return true
    }

    /**
     * Fetches the change_jobs_count_of_day config and, only if that succeeds with data, the
     * general system config. Both are saved only when the second call also succeeds, and then a
     * refresh signal is posted. The empty error handlers swallow failures in either call.
     */
    fun getSetupConfig() {
        //设置配置
        add(CommonRepository.getRawSystemConfigByKey("change_jobs_count_of_day").subscribe({ resp ->
            if (resp.success() && resp.data != null) {
                add(CommonRepository.getSystemConfig().subscribe({ systemConfigResp ->
                    if (systemConfigResp.success() && systemConfigResp.data != null) {
                        SetupConfigManager.saveSetupConfig(resp.data!!)
                        SetupConfigManager.saveSetupConfig(systemConfigResp.data!!)
                        //刷新按钮状态
                        refreshBottomButton.postValue(Any())
                    }
                }, { }))
            }
        }, { }))
    }

    fun setData(workInfo: PublishRecruitmentResult.WorkInfo) {
        // Sorts work types by parentSort, then by sort, so (1,1) comes before (1,3) and (1,3)
        // before (2,0). The sorted list is then passed through labelFilter, labelMapper and
        // nonEmptyLabelFilter.
        labelData = workInfo.work_type.asSequence().sortedWith { o1, o2 ->
            if (o1.parentSort == o2.parentSort) {
                o1.sort - o2.sort
            } else {
                o1.parentSort - o2.parentSort
            }
        }.filter(labelFilter).map(labelMapper).filter(nonEmptyLabelFilter).toList()

        // A null or empty stored string gives an empty list, so the non-null assertions below
        // hold.
        if (workInfo.work_type_properties.isNullOrEmpty()) properties = java.util.ArrayList()
        else
            properties = Gson().fromJson(workInfo.work_type_properties, object : TypeToken<List<WorkTypeProperties>>() {}.type)

        // For each label group, finds the saved entry with the same work type, then the property
        // with the same type, and restores it: listed property ids are checked, an input-box group
        // puts the note into its first item, and a date/time group converts a non-empty note into
        // its custom item.
        labelData!!.forEach {
            it.second.forEach { wlb ->
                properties!!.filter { it.properties != null && it.properties!!.isNotEmpty() }
                    .find { it.work_type_id == wlb.work_type_id }?.properties?.find {
                        it.type_id == wlb.type
                    }?.run {
                        property_ids?.forEach { id ->
                            wlb.list.find { it.id == id }?.isCheck = true
                        }
                        if (wlb.haveInputBox()) {
                            wlb.list.getOrNull(0)?.name = note
                        }
                        if (wlb.isWorkDateAndWorkTime()) {
                            if (!note.isNullOrEmpty()) {
                                wlb.list.find { it.isWorkDateOrWorkTimeCustom() }
                                    ?.noteConvertToWorkDateOrTime(note)
                            }
                        }
                    }
                // An input-box group with nothing checked, for example one with no saved property,
                // falls back to checking its second item.
                if (wlb.haveInputBox() && !wlb.list.any { it.isCheck }) {
                    wlb.list.getOrNull(1)?.isCheck = true
                }
            }
        }
    }

    fun getLabelList(isDistinct: Boolean = false): List<WorkLabelsBean>{
        // Flattens all groups into a new list, or an empty list before setData. The items are the
        // same objects held in labelData, so changing them changes labelData.
        var sourceList = labelData?.run {
            mutableListOf<WorkLabelsBean>().apply {
                labelData!!.forEach {
                    addAll(it.second)
                }
            }
        } ?: listOf()

        // Keeps the first item of each type, in labelData order, because HashSet.add returns false
        // for a repeat.
        if (isDistinct){
            val set = HashSet<Int?>()
            sourceList = sourceList.filter {
                set.add(it.type)
            }
        }

        return sourceList
    }

    /**
     * Calls copy with the new item on every stored item of the same type, so a type shared by
     * several work types is updated in all of them. Stored types missing from newLabelList stay
     * unchanged.
     */
    fun setLabelList(newLabelList: List<WorkLabelsBean>){
        val sourceList = getLabelList()
        newLabelList.forEach { new ->
            sourceList.filter {
                it.type == new.type
            }.forEach { source ->
                source.copy(new)
            }
        }
    }

    fun getWorkTypeProperties(recruitmentInfo: PublishRecruitmentResult): String {
        // Returns an empty string when getSubmitData gives null. That happens before setData, or
        // after a rejected input that has already shown its own toast.
        var data = getSubmitData(recruitmentInfo) ?: return ""

        if (data.work_type_properties.none {
                !it.properties.isNullOrEmpty()
            }) {
            JgjCommonToast.instance().showShortToast(getApplication<Application>(),"你还未完善信息",-2)
            return ""
        }

        return JsonProxy.instance().toJson(data.work_type_properties)
    }

    private fun getSubmitData(recruitmentInfo: PublishRecruitmentResult): PublishProperty? {
        // Gives null when labelData is unset. The return statements inside the inline lambdas
        // below leave this whole function, so one rejected group aborts the whole submission.
        labelData?.run {
            // Builds one entry per work type, keeping only label groups that have at least one
            // checked, non-edit item.
            val lwt_list = map { pair ->
                var lwtb = pair.second
                    .filter { wlb ->
                        wlb.list.any { wlbi ->
                            wlbi.isCheck && !wlbi.isEdit
                        }
                    }
                    .mapNotNull { wlb ->
                        var note = try {
                                // A BusinessException from reading the input is shown as a toast
                                // and aborts the whole function with null.
                                WorkPublishRecruitUtil.getInputLabel(wlb)
                            } catch (e: BusinessException) {
                                JgjCommonToast.instance().showShortToast(getApplication<Application>(),e.message.toString(),-1)
                                return null
                            }
                        val noteUnit = wlb.list.firstOrNull { it.isCheck && !it.isEdit }
                        // An input-box group with no entered text is dropped, unless its checked
                        // unit is 面议.
                        if (note.isEmpty() && wlb.haveInputBox() && "面议" != noteUnit?.name) {
                            null
                        } else {
                            //薪资范围验证
                            if (wlb.haveInputBox() && (noteUnit?.name == "元/月" || noteUnit?.name == "元/天") && !note.contains("-")) {
                                // Only a single figure in 元/天 or 元/月 is range-checked. Text
                                // containing - is treated as a range and skipped, and text that
                                // cannot be parsed counts as 0, so it fails the check.
                                val num = try {
                                    note.toFloat()
                                }catch (e : Throwable){
                                    0f
                                }

                                // Daily pay must be 100 to 1000 and monthly pay 2000 to 20000,
                                // both ends included. For example, 50 元/天 or 25000 元/月 shows a
                                // toast and returns null.
                                if ((num > 1000 || num < 100) && noteUnit?.name == "元/天" || (num > 20000 || num < 2000)&& noteUnit?.name == "元/月" ) {
                                    JgjCommonToast.instance().showShortToast(getApplication<Application>(),"请输入正确的薪资",-1)
                                    return null
                                }
                            }
                            WorkTypeProperties.PropertiesBean().apply {
                                type_id = wlb.type
                                this.note = note
                                // Stores the ids of all checked, non-edit items in the group.
                                this.property_ids =
                                    wlb.list.filter { it.isCheck && !it.isEdit }
                                        .map { it.id }
                            }
                        }
                    }

                // Drops properties whose note parses to exactly zero, such as 0 or 0.0. Empty or
                // non-numeric notes parse to null and are kept. Work types left with no properties
                // are then removed by the filter after the builder.
                lwtb = lwtb.filter { it.note.toFloatOrNull() != 0f }

                WorkTypeProperties().apply {
                    work_type_id = pair.first
                    properties = lwtb
                }
            }.filter { !it.properties.isNullOrEmpty() }

            // Rewrites the stored properties list in place. Parsed work types with no selected
            // labels get an empty list, and built entries whose work_type_id is not already in
            // properties are appended.
            properties?.forEach { wt ->
                wt.properties = lwt_list.find { it.work_type_id == wt.work_type_id }?.properties ?: ArrayList()
            }
            val current = properties ?: emptyList()
            properties = current + lwt_list.filter { lwt -> current.none { it.work_type_id == lwt.work_type_id } }

            // pid is taken from the post being edited. The submitted list is the merged properties
            // list, not only the new selections.
            return PublishProperty().apply {
                pid = recruitmentInfo.work_info.id
                work_type_properties = properties ?: emptyList()
            }
        }

        return null
    }
}
