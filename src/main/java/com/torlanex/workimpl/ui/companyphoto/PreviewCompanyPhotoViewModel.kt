/*
 * Fetches one work-detail record for the company-photo preview and publishes it to observers as
 * LiveData. getWorkDetail turns the params bean into a repository request, runs it on the IO
 * scheduler, switches to the main thread, and applies two transformer stages built with this
 * ViewModel before writing the response's data.
 */
package com.torlanex.workimpl.ui.companyphoto

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PreviewCompanyPhotoViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val _mWorkDetailLiveData: MutableLiveData<WorkDetailRepo> = MutableLiveData()
    val mWorkDetailLiveData: LiveData<WorkDetailRepo> = _mWorkDetailLiveData

    /**
     * The pid is sent as a string, proWorkType is passed as jobStatus, and jobDest and source are
     * fixed for every call.
     */
    fun getWorkDetail(paramsBean: PreviewCompanyPhotoParamsBean) {
        val disposable = WorkRelatedRepository.getRecruitmentDetail(
            jobId = paramsBean.pid.toString(),
            proCityCode = paramsBean.proCityCode,
            proAddress = paramsBean.proAddress,
            jobStatus = paramsBean.proWorkType,
            jobDest = true,
            aiCallFree = paramsBean.aiCallFree,
            pageType = paramsBean.pageType,
            source = 1
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                // Setting value directly is only valid on the main thread, which is why observeOn
                // comes before subscribe.
                _mWorkDetailLiveData.value = it.data
            }, SystemErrorConsumer.justNetError(this))
        // The subscription is handed to the base ViewModel through add.
        add(disposable)
    }

}
