/*
 * Submits the labels chosen for an existing recruitment post. On an Rx chain it looks up the work
 * types by id, builds and validates the property payload through the base class, wraps it with the
 * post id in a PublishProperty and sends it through PublishRecruitmentRepository.perfectWorkLabel.
 * Successful responses are published on submitLiveData for the screen to observe.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.PublishProperty
import com.torlanex.workimpl.bean.publishrecruit.StatusBean
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import io.reactivex.Observable

class EnterpriseRecruitSelectLabelViewModel(app: Application) : BaseEnterpriseRecruitViewModel(app) {
    val submitLiveData = MutableLiveData<StatusBean>()

    fun submitLabel(id: Int, workTypeIdList: List<Long>, labelList: List<WorkLabelsBean>,selectSkillData: List<Int>?) {
        Observable.just(0)
            .subscribeIo()
            .map {
                // A null lookup result gives an empty list, which makes work_type_id 0 and tag_ids
                // empty.
                val workTypes = mWorkTypeService.queryWorkTypeByIds(workTypeIdList)?.map {
                    WorkTypeDto.create(it)
                } ?: listOf()
                // Called in strict mode, so a validation BusinessException ends the stream here
                // and no request is sent.
                getWorkTypePropertiesList(workTypes, labelList,selectSkillData)
            }
            .map {
                val publishProperty = PublishProperty()
                publishProperty.pid = id
                publishProperty.work_type_properties = it
                publishProperty
            }
            .flatMap { PublishRecruitmentRepository.perfectWorkLabel(it) }
            .loading(this)
            .exceptionBusiness()
            .exceptionSystem()
            .toastException(this)
            .subscribe {
                // Responses that are not successful are not posted; postValue lets the update come
                // from a background thread.
                if (it.success()) {
                    submitLiveData.postValue(it.data)
                }
            }
            .add()
    }
}
