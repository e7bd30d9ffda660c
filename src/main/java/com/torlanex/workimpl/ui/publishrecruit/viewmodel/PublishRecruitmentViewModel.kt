/*
 * Holds the employment type chosen on the publish-recruitment form and loads one recruitment's
 * detail into mWorkDetailInfoLiveData. getDetail fetches off the main thread, passes errors
 * through the scaffold's exception, toast and loading helpers, and then posts either the result's
 * data or null.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.schedulers.Schedulers

class PublishRecruitmentViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    /**
     * Observers get null both when a fetch fails and when the response carries no data, so they
     * must handle null.
     */
    val mWorkDetailInfoLiveData = MutableLiveData<WorkDetailRepo?>()

    var employmentType = ""
        /**
         * Renaming the generated setter keeps its JVM signature from clashing with the explicit
         * setEmploymentType(String) below.
         */
        @JvmName("employmentTypeValue") set

    /** The employment type the form chose (the forms call it so). */
    fun setEmploymentType(type: String) {
        employmentType = type
    }

    /**
     * 获取岗位详情
     */
    fun getDetail(pid: Long) {
        // postValue is used because the subscription is not moved back to the main thread before
        // it emits.
        add(
            WorkRelatedRepository.getRecruitmentDetail(pid.toString(), withPosterInfo = true, withWorkCity = true)
                .subscribeOn(Schedulers.io())
                .exceptionSystemOrBusiness()
                .toastException(this)
                .loading(this)
                .subscribe(
                    { mWorkDetailInfoLiveData.postValue(it.data) },
                    { mWorkDetailInfoLiveData.postValue(null) }
                )
        )
    }

}
