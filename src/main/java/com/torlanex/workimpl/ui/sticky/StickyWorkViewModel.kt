/*
 * Sends the network requests behind the sticky-job and mass-bomb screens and publishes each result
 * on its own LiveData for the UI to observe. Every request is an RxJava chain registered through
 * add(), and its success branch posts to the LiveData that matches it. Most error branches are
 * empty, so a failed request usually leaves the old value in place. Payment runs in three steps:
 * requestPayWays picks the pay options, createOrder either posts parameters directly or requests
 * an order, and paymentCheckOrder reports the order status. createGroupMassBomb also calls
 * getActivityCustomConfigs when the server answers with code 1002.
 */
package com.torlanex.workimpl.ui.sticky

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.dto.req.JobDetailReq
import com.torlanex.workimpl.bean.massbomb.MassBombUserConfigBean
import com.torlanex.workimpl.bean.massbomb.PaymentCheckOrderBean
import com.torlanex.workimpl.bean.sticky.StickyJobsResult
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.bean.sticky.StickyWorkConfig
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.ui.groupbomb.SelectConfigBean
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.network.ApiManager
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.pay.bean.PayWayBean
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.oaid.OAIDHelper
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.workimpl.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * Results are posted with postValue, so the subscribers can run on background scheduler threads.
 */
class StickyWorkViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Gets the page config when the response succeeds and null when it does not; a network error
     * posts nothing.
     */
    var mStickyConfigLiveData = MutableLiveData<StickyWorkConfig?>()

    @SuppressLint("CheckResult")
    fun getStickyPageConfig() {
        // This chain uses subscribeOn(io) and a loading counter instead of the toast and loading
        // extensions the other requests use.
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).setStickyConfig()
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    mStickyConfigLiveData.postValue(it.data)
                } else {
                    mStickyConfigLiveData.postValue(null)
                }
            }, { }))
    }

    /**
     * first is the action string given to setStickyStatus; second is the result, or a default
     * StickyResult when data is null.
     */
    var mStickyResultLiveData = MutableLiveData<Pair<String, StickyResult>>()

    /**
     * first is true only when a pid was given, so the observer can tell a single-job query from
     * the full list.
     */
    var mStickyJobsLiveData = MutableLiveData<Pair<Boolean, StickyJobsResult>>()

    fun getStickyJobs(pid: Long? = null) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).getStickyJobs(
            mutableMapOf<String, Any>().apply {
                // A null pid is left out of the query map entirely rather than sent as null.
                if (pid != null) {
                    put("pid", pid)
                }
            })
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribeIo()
            .subscribe({
                if (it.success()) {
                    // For example, getStickyJobs(42) posts true paired with the data, while
                    // getStickyJobs() posts false.
                    mStickyJobsLiveData.postValue((pid != null) to (it.data ?: StickyJobsResult()))
                }
            }, { }))
    }

    @SuppressLint("CheckResult")
    fun setStickyStatus(pid: Long, action: String) {
        // The package-qualified name calls the top-level setStickyStatus; without it the call
        // would resolve to this member and recurse.
        add(com.torlanex.workimpl.ui.sticky.setStickyStatus(pid, action)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading<RespRoot<StickyResult?>>(this)
            .subscribeIo()
            .subscribe({
                if (it.success()) {
                    mStickyResultLiveData.postValue(action to (it.data ?: StickyResult()))
                }
            }, { })
        )
    }

    /**
     * Pairs the StickyResult the caller passed in with freshly fetched job info for the same pid.
     */
    var mJobStatusLiveData = MutableLiveData<Pair<StickyResult, StickyJobsResult>>()

    /**
     * Calls the same endpoint as getStickyJobs with pid always set, but posts to its own LiveData
     * so this refresh carries the caller's StickyResult.
     */
    fun getJobStatus(pid: Long, refreshData: StickyResult,) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).getStickyJobs(
            mutableMapOf<String, Any>().apply {
                put("pid", pid)
            })
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribeIo()
            .subscribe({
                if (it.success()) {
                    mJobStatusLiveData.postValue(refreshData to (it.data ?: StickyJobsResult()))
                }
            }, { })
        )
    }

    var mNumSegmentLiveData = MutableLiveData<List<String>>()

    @SuppressLint("CheckResult")
    fun getPhoneSegmentsConfig() {
        // No scheduler, loading or toast operators are applied in this chain.
        add(CommonRepository.getRawSystemConfigByKey("safe_phone_number_segments")
            .subscribe({
                if (it.success()) {
                    // sys_value is a comma-separated string; for example, "130,131,132" posts a
                    // list of three entries. A null or empty value posts nothing.
                    val segmentNumList = it.data?.configs?.safe_phone_number_segments?.sys_value
                    if (!segmentNumList.isNullOrEmpty()) {
                        mNumSegmentLiveData.postValue(segmentNumList.split(","))
                    }
                }
            }, { })
        )
    }

    var mMassBombUserConfigBean = MutableLiveData<MassBombUserConfigBean>()

    @SuppressLint("CheckResult")
    fun getMassBombUserConfig() {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).getMassBombUserConfig()
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribeIo()
            .subscribe({
                if (it.success()) {
                    // The data is posted as is, so it may be null even when the response succeeds.
                    mMassBombUserConfigBean.postValue(it.data)
                }
            }, { }))
    }

    val mWorkDetailRepo = MutableLiveData<WorkDetailRepo?>()

    @SuppressLint("CheckResult")
    fun getWorkDetail(pid: Long) {
        // Uses the encrypted API service and shows no loading.
        add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
            .getRecruitmentDetail(JobDetailReq(pid))
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIo()
            .subscribe({
                // Posts without checking success(), so observers may receive null.
                mWorkDetailRepo.postValue(it.data)
            }, { }))
    }

    /**
     * 获取用户权益业务剩余次数
     */
    val mUserFreeBean = MutableLiveData<Int>()

    @SuppressLint("CheckResult")
    fun getUserRightInfo() {
        // The filter lets only successful responses reach the subscriber, and the result is
        // observed on the main thread.
        add(CommonRepository.getUserRightsInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(SystemExceptionTipsProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .filter { it.success() }
            .subscribe {
                //用户权益任务次数
                if (it.success()) {
                    // A null beansTotal is reported as 0, so the observer always gets a number.
                    if (it.data.beansTotal != null) {
                        mUserFreeBean.postValue(it.data.beansTotal)
                    } else {
                        mUserFreeBean.postValue(0)
                    }
                } else {
                    mUserFreeBean.postValue(0)
                }
            }
        )
    }

    /**
     * first:是否重新拉起创建流程
     * second:annual_consumed 返回值
     */
    val mCreateBombResult = MutableLiveData<Pair<Boolean, Int>>()
    /**
     * Holds the message to show when creation does not go through.
     */
    val mCreateBombRestartTips = MutableLiveData<String>()

    /**
     * isAnnual defaults to 0; the map always carries bomb_num, invite_mode, exchange_wx and
     * communication_template.
     */
    fun createGroupMassBomb(selectConfigBean: SelectConfigBean, isAnnual: Int = 0) {
        val map = mutableMapOf(
            "bomb_num" to selectConfigBean.peopleNum, "invite_mode" to selectConfigBean.inviteMode,
            "exchange_wx" to selectConfigBean.exchange_wx,
            "communication_template" to selectConfigBean.communication_template
        )
        // sex is sent only when positive and ages only when non-empty; otherwise both keys are
        // left out.
        if (selectConfigBean.sex > 0) map["sex"] = selectConfigBean.sex
        if (selectConfigBean.ages.isNotEmpty()) map["ages"] = selectConfigBean.ages
        // Normalised to 0 or 1; for example, 2 becomes 1 and -1 becomes 0.
        map["is_annual"] = if (isAnnual <= 0) 0 else 1
        // The result codes are handled here because this chain has no exceptionSystemOrBusiness
        // step; a BusinessException that still arrives is handled in the error consumer below.
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .createGroupMassBomb(selectConfigBean.pid.toString(), map)
            .loading(this)
            .subscribeIo()
            .subscribe({
                // annualType stays 0 when data cannot be parsed as a JSON object or lacks
                // annual_consumed, because the parse exception is swallowed.
                var annualType = 0
                try {
                    val json = JSONObject(it.data.toString())
                    //权益变化
                    if (json.has("annual_consumed")) {
                        annualType = json.getInt("annual_consumed")
                        // Posted whenever the key is present, whatever the response code, so the
                        // check below may post the same pair a second time.
                        mCreateBombResult.postValue(false to annualType)
                    }
                } catch (e: Exception) {
                    e.toString()
                }
                // Only code 0 with annual_consumed 1 or 3 stops here. Code 0 with annualType 2
                // falls through and posts msg as a restart tip.
                if (it.code == 0 && (annualType == 1 || annualType==3)) {
                    mCreateBombResult.postValue(false to annualType)
                    return@subscribe
                }
                // first = true tells the observer to start the creation flow again, per the
                // field's doc comment.
                if (it.code == 810624) {
                    mCreateBombResult.postValue(true to 0)
                } else {
                    // Code 1002 replaces the server message with fixed text and fetches the
                    // activity configs for business id "7".
                    if (it.code == 1002) {
                        it.msg = "您的群发炸弹企业权益已用完，再次点击按钮将会消耗其他权益"
                        getActivityCustomConfigs()
                    }
                    mCreateBombRestartTips.postValue(it.msg)
                }
            }, {
                // Mirrors the success-branch code handling for errors raised as BusinessException;
                // any other throwable posts its message.
                if (it is BusinessException) {
                    if (it.code == 1002) {
                        mCreateBombRestartTips.postValue("您的群发炸弹企业权益已用完，再次点击按钮将会消耗其他权益")
                        getActivityCustomConfigs()
                    } else if (it.code == 810624) {
                        mCreateBombResult.postValue(true to 0)
                    } else {
                        mCreateBombRestartTips.postValue(it.message)
                    }
                } else mCreateBombRestartTips.postValue(it.message)
            })
        )
    }


    /**
     * 订单支付结果查询
     */
    val mPaymentCheckOrderBean = MutableLiveData<PaymentCheckOrderBean>()

    @SuppressLint("CheckResult")
    fun paymentCheckOrder(orderId: String) {
        // The order is checked by order_id alone.
        val map = mutableMapOf("order_id" to orderId)
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).paymentCheckOrder(map)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribeIo()
            .subscribe({
                // Posted even when data is null, as an unpaid order (pay_status 0).
                mPaymentCheckOrderBean.postValue(it.data ?: PaymentCheckOrderBean())
            }, { }))
    }

    /**
     * 敏感词检测
     */
    val mWordsCheck = MutableLiveData<Boolean>()
    /**
     * The scene is always "mass_bomb". The result is posted only when the response contains
     * has_sensitive_words, and JSON errors are swallowed.
     */
    fun sensitiveWordCheck(words: String) {
        val map = mutableMapOf("words" to words, "scene" to "mass_bomb")
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).sensitiveWordCheck(map)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribeIo()
            .subscribe({
                if (it.success() && it.data != null) {
                    try {
                        val json = JSONObject(it.data.toString())
                        if (json.has("has_sensitive_words")) {
                            mWordsCheck.postValue(json.getBoolean("has_sensitive_words"))
                        }
                    } catch (e: Exception) {

                    }
                }
            }, { }))
    }

    /**
     * Pay options shown to the user, built from the server's payment types.
     */
    val mPayWaysLive=MutableLiveData<List<PayWayBean>>()

    fun requestPayWays() {
        add(CommonRepository.getPaymentTypes()
            .compose(BusinessParamUnpackTransformer())
            .compose(LoadingCountProcessTransformer(this))
            .subscribeOn(Schedulers.io())
            .subscribe({
                // At most one WeChat entry and one Alipay entry are added.
                val payList = ArrayList<PayWayBean>()
                // Only types 1, 6, 2 and 7 are kept. For example, [6, 2, 9] becomes [6, 2] and
                // produces WeChat(6) and Alipay(2); null, an empty list or [9] falls back to types
                // 1 and 2.
                val configType = listOf(1, 6, 2, 7)
                val payTypes=it?.filter { payItem -> configType.contains(payItem) }
                if (payTypes.isNullOrEmpty()) {
                    payList.add(
                        PayWayBean(
                            1,
                            R.drawable.common_icon_new_wx,
                            "微信支付"
                        )
                    )
                    payList.add(
                        PayWayBean(
                            2,
                            R.drawable.common_icon_new_zfb,
                            "支付宝支付"
                        )
                    )
                } else {
                    // Type 1 wins over 6, so [1, 6] produces only the type-1 WeChat entry.
                    if (payTypes.contains(1)) {
                        payList.add(
                            PayWayBean(
                                1,
                                R.drawable.common_icon_new_wx,
                                "微信支付"
                            )
                        )
                    } else if (payTypes.contains(6)) {
                        payList.add(
                            PayWayBean(
                                6,
                                R.drawable.common_icon_new_wx,
                                "微信支付"
                            )
                        )
                    }
                    // Type 2 wins over 7 in the same way.
                    if (payTypes.contains(2)) {
                        payList.add(
                            PayWayBean(
                                2,
                                R.drawable.common_icon_new_zfb,
                                "支付宝支付"
                            )
                        )
                    } else if (payTypes.contains(7)) {
                        payList.add(
                            PayWayBean(
                                7,
                                R.drawable.common_icon_new_zfb,
                                "支付宝支付"
                            )
                        )
                    }
                }
                mPayWaysLive.postValue(payList)
            }, {
                // Any error falls back to the same default pair, 1 and 2, so the user always sees
                // options.
                val payList = listOf<PayWayBean>(
                    PayWayBean(
                        1,
                        R.drawable.common_icon_new_wx,
                        "微信支付"
                    ),
                    PayWayBean(
                        2,
                        R.drawable.common_icon_new_zfb,
                        "支付宝支付"
                    )
                )
                mPayWaysLive.postValue(payList)
            })
        )
    }

    /**
     * first is the pay type; second is the order info, or for type 6 the request parameters as
     * JSON.
     */
    val mOrderLive = MutableLiveData<Pair<Int, String?>>()

    /**
     * 创建订单；payType 为 6 时不请求接口，直接返回参数 JSON
     */
    @SuppressLint("CheckResult")
    fun createOrder(payType: Int, shoName: String, customParam: String) {
        // All values are strings; pay_way, pay_scene and business_id are fixed, and only pay_type,
        // name and custom_param change.
        val map = mutableMapOf<String, String>()
        map["pay_way"] = "2"
        map["pay_type"] = payType.toString()
        map["pay_scene"] = "12"
        map["business_id"] = "7"
        map["name"] = shoName
        map["custom_param"] = customParam
        // Types 6 and 7 add the device id from OAIDHelper, and type 6 also adds the mini-program
        // original id.
        when (payType) {
            6 -> {
                //金融的
                map["device_id"] = OAIDHelper.get().oaid
                map["icbc_mini_app_id"]= WXAPIConfig.getWxMiniOriginalId()
            }
            7 -> {
                //支付宝支付
                map["device_id"] = OAIDHelper.get().oaid
            }
        }
        // Type 6 never calls the server; it posts the serialized map right away, with no loading
        // shown.
        if (payType==6){
            //微信 小程序
            mOrderLive.postValue(6 to JsonProxy.instance().toJson(map) )
        }else{
            // The order is posted only when the response has orderInfo. Failures go to
            // SystemErrorConsumer with a fixed message.
            add(CommonRepository.rechargeVirtualCurrency(map)
                .compose(BusinessParamUnpackTransformer())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({ respBean ->
                    respBean?.orderInfo?.let {
                        mOrderLive.postValue(payType to it)
                    }
                }, SystemErrorConsumer(this, "获取订单信息失败", false))
            )
        }
    }

    /**
     * Only postValue is used here, so it behaves as a plain MutableLiveData.
     */
    val mActivityCustomConfigsBeanLive = MediatorLiveData<ActivityCustomConfigsBean>()

    @SuppressLint("AutoDispose")
    fun getActivityCustomConfigs() {
        // Uses business id "7", the same id createOrder sends. This is also called from
        // createGroupMassBomb on code 1002.
        add(CommonRepository.getActivityCustomConfigs("7")
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Posts the data without checking success(), so observers may receive null.
                mActivityCustomConfigsBeanLive.postValue(it.data)
            }, { })
        )
    }

}
