/*
 * Backs a recruitment screen by loading one recruitment's detail, picking at most one job to raise
 * an expiry alert for, deciding whether to offer the renewal popup, and tracking whether a tips
 * view is shown. Each request is an Rx chain whose outcome lands in a LiveData field that the UI
 * observes. The popup value stays set until recruitExtendTimeGiftDialogShowed clears it.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.util.GuideDialogCooldownController
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.JobExpireData
import com.jz.common.bean.PopupConfig
import com.jz.common.bean.RenewalExpiredJobsExtra
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * desc活动页面相关viewModel
 */
class MyRecruitActivityViewModel(app: Application) : EasyAndroidViewModelKt(app) {

    val mWorkInfoLiveData = MutableLiveData<WorkDetailRepo>()
    val mJobStatusLiveData = MutableLiveData<JobExpireData?>()
    private var _mShowVipTipsViewLiveData = MutableLiveData<Boolean>()

    private val _renewRecruitExtendTimeDialogLive = MutableLiveData<PopupConfig?>()
    val renewRecruitExtendTimeDialogLive: LiveData<PopupConfig?> = _renewRecruitExtendTimeDialogLive


    val mShowVipTipsViewLiveData: LiveData<Boolean>
        get() = _mShowVipTipsViewLiveData

    /**
     * Once the value is false it never changes again, and a repeated true is ignored. For example,
     * true then false stores false, and a later true is dropped.
     */
    fun setShowVipTipsView(isShow: Boolean?) {
        if (isShow == _mShowVipTipsViewLiveData.value && isShow == true) {
            return
        }
        // 已隐藏后不再更新
        if (_mShowVipTipsViewLiveData.value == false) {
            return
        }
        _mShowVipTipsViewLiveData.value = isShow
    }

    /**
     * 获取职业详情
     */
    fun getJobDetailInfo(pid: Long, show_properties: Boolean = true) {
        // The chain runs on the io scheduler with no observeOn, so results use postValue. A
        // failure posts null, which lets observers tell a failed load from a pending one.
        WorkRelatedRepository.getRecruitmentDetail(pid.toString(), show_properties = show_properties)
            .subscribeOn(Schedulers.io())
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribe(
                {
                    mWorkInfoLiveData.postValue(it.data)
                },
                {
                    mWorkInfoLiveData.postValue(null)
                }
            ).add()
    }

    /**
     * 检查是否有过期职位信息需要提醒
     */
    fun checkJobsStatusList() {
        // Posts at most one job, and return@subscribe stops after the first post. With no stored
        // ids, the first job in the list is posted. Otherwise the first job whose pid is not
        // stored is posted, so for pids [3, 5] and stored [3], job 5 is posted.
        WorkerListRepository.mySelfListConfirm
            .subscribe {
                if (it.success() && it.data != null) {
                    if (it.data.list.isNullOrEmpty()) {
                        return@subscribe
                    }
                    // Holds the stored pids of jobs whose alert was already shown. An empty or
                    // null value means every job still qualifies.
                    val showIdList = SPCompatUtils.jobInfoDialogStatusIsShowList
                    if (showIdList.isNullOrEmpty()) {
                        it.data.list?.forEach { job ->
                            mJobStatusLiveData.postValue(job)
                            return@subscribe
                        }
                    } else {
                        it.data.list?.forEach { job ->
                            if (!showIdList.contains(job.pid)) {
                                mJobStatusLiveData.postValue(job)
                                return@subscribe
                            }
                        }
                    }
                }
            }.add()
    }

    fun checkRecruitExtendTimeGiftDialog() {
        // Results are observed on the main thread, so the popup LiveData is set directly with
        // value. Errors are swallowed by the empty handler.
        CommonRepository.getSystemPopupStatus("renewal_expired_jobs")
            .subscribeOn(Schedulers.io())
            .compose(BusinessParamUnpackTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    it.statusInfo?.renewalExpiredJobs?.let { config ->
                        if (config.show) {
                            JsonProxy.instance()
                                .fromJson(config.extra?:"", RenewalExpiredJobsExtra::class.java)?.apply {
                                    // The popup is published only when the cooldown check on the
                                    // fatigue value and units passes.
                                    if (GuideDialogCooldownController.checkRenewalExpiredJobsCooldownComplete(fatigueValue, fatigueUnits, checkCompetition())) {
                                        _renewRecruitExtendTimeDialogLive.value = config
                                    }
                                }
                        }
                    }
                },
                {

                }
            ).add()
    }

    /**
     * Resets the popup LiveData to null once it has been shown, so observers receive null instead
     * of the config again.
     */
    fun recruitExtendTimeGiftDialogShowed() {
        _renewRecruitExtendTimeDialogLive.value = null
    }
}
