/*
 * Backs the job subscription screen by sending requests and publishing their results through four
 * MutableLiveData fields. Each request method builds one Rx call, composes
 * LoadingCountProcessTransformer with this view model and registers the subscription through add.
 * The subscriber callbacks post to the matching field only when the response reports success. For
 * a subscription update that fails, they show the server message as a toast instead. getPushTime
 * is a plain mapping from a slot number to a label and touches no state.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkBean
import com.torlanex.workimpl.bean.subscribe.SubscribeWorkTypeBean
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.SubscribeRepository
import com.torlanex.workimpl.repo.WorkListRepository
import com.jz.common.utils.JsonBodyBuilder
import com.jz.basic.network.ApiManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast

import io.reactivex.schedulers.Schedulers

class SubscribeWorkTypeViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    val subscribeRecommendWorkBean = MutableLiveData<SubscribeRecommendWorkBean>()
    val subscribeWorkTypeBean = MutableLiveData<SubscribeWorkTypeBean>()
    val openPushStatus = MutableLiveData<Int>()
    val subscribeSubmitData = MutableLiveData<Boolean>()

    /**
     * 工种列表
     */
    fun getSubscribeDetail() {
        // No subscribeOn is applied here, unlike the two direct API calls below, so the thread
        // this runs on is whatever the repository's observable uses.
        add(SubscribeRepository.getSubscribeDetail().compose(LoadingCountProcessTransformer(this)).subscribe { data ->
            if (data.success()) {
                // postValue rather than setValue, because the callback may run off the main
                // thread.
                subscribeWorkTypeBean.postValue(data.data)
            }
        })
    }

    fun subscribeJobKeyRecommend(jobKey: String) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).subscribeJobKeyRecommend(jobKey)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe { data ->
                    if (data.success()) {
                        // A failed response posts nothing, so observers keep the last
                        // recommendation they received.
                        subscribeRecommendWorkBean.postValue(data.data)
                    }
                })
    }

    /**
     * 开启岗位推送
     */
    fun subscribeOpenPush(status: Int) {
        // The body carries only the status field, for example {"status": 1}.
        val body = JsonBodyBuilder.create().add("status", status).build()
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).subscribeOpenPush(body)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe {
                    if (it.success()) {
                        // Posts the status that was requested, not a value read from the response,
                        // so observers see the new status only after the server accepts it.
                        openPushStatus.postValue(status)
                    }
                })
    }

    /**
     * 岗位订阅修改
     */
    fun subscribeUpdate(job_key: String, expect_addr: String, push_time: String, status: Int) {
        add(WorkListRepository.workSubscribeUpdate(job_key, expect_addr, push_time, status).compose(LoadingCountProcessTransformer(this)).subscribe {
            // Turns a comma-joined key into a list for the event, so "12,34" becomes ["12", "34"],
            // and a key with no comma becomes a one-item list.
            val workTypeIdParams = if (job_key.contains(",")) job_key.split(",") else mutableListOf(job_key)
            // The event is logged for both outcomes, carrying the success flag, before any result
            // is posted.
            AppMarKEventUtil.initialize().subRecruitTypes( "/recruit/info/work-type/sub",workTypeIdParams,it.success())
            if (it.success()) {
                // This branch runs only on success, so the posted value is always true.
                subscribeSubmitData.postValue(it.success())
            } else {
                JgjCommonToast.instance().showShortToast(getApplication(), it.msg, -2)
            }
        })
    }

    /**
     * 推送时间
     */
    fun getPushTime(type: Int): String {
        // Slots 1 to 5 map to fixed labels, and slot 1 and any other number, such as 0 or 9, both
        // give the all-day label.
        return when (type) {
            1 -> "全天"
            2 -> "06:00 - 12:00"
            3 -> "12:00 - 14:00"
            4 -> "14:00 - 18:00"
            5 -> "18:00 - 22:00"
            else -> "全天"
        }
    }
}
