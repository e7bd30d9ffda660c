/*
 * Decides whether to show the renewal-expired-jobs popup. checkRecruitExtendTimeGiftDialog fetches
 * the popup status on an IO thread. It publishes the config on the main thread only if the server
 * says show, the extra JSON parses and the cooldown check passes.
 * recruitExtendTimeGiftDialogShowed then resets the LiveData to null once the dialog has been
 * displayed.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.util.GuideDialogCooldownController
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.PopupConfig
import com.jz.common.bean.RenewalExpiredJobsExtra
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RecruitManagerViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val _renewRecruitExtendTimeDialogLive = MutableLiveData<PopupConfig?>()
    val renewRecruitExtendTimeDialogLive: LiveData<PopupConfig?> = _renewRecruitExtendTimeDialogLive

    fun checkRecruitExtendTimeGiftDialog(){
        CommonRepository.getSystemPopupStatus("renewal_expired_jobs")
            .subscribeOn(Schedulers.io())
            .compose(BusinessParamUnpackTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                val recruitExtendTimeDialogConfig = bean.statusInfo?.renewalExpiredJobs
                if (recruitExtendTimeDialogConfig?.show == true) {
                    // A missing extra falls back to an empty string, and the parsed result is
                    // null-checked before use.
                    val extra = JsonProxy
                        .instance()
                        .fromJson(
                            recruitExtendTimeDialogConfig.extra ?: "",
                            RenewalExpiredJobsExtra::class.java
                        )
                    if (extra != null
                        && GuideDialogCooldownController.checkRenewalExpiredJobsCooldownComplete(
                            extra.fatigueValue,
                            extra.fatigueUnits,
                            extra.checkCompetition()
                        )
                    ) {
                        // Setting value directly works here because observeOn has already moved
                        // the result to the main thread.
                        _renewRecruitExtendTimeDialogLive.value = recruitExtendTimeDialogConfig
                    }
                }

            }){

            }
            .add()
    }

    fun recruitExtendTimeGiftDialogShowed(){
        // Clearing to null keeps an observer that re-subscribes from showing the same dialog
        // again.
        _renewRecruitExtendTimeDialogLive.value = null
    }
}
