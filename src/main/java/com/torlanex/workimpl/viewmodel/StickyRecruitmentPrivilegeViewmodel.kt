/*
 * Runs a page where the user picks one of their recruitment postings, a placement package, the
 * cities and a start time, then pins the posting either from an annual allowance or through a paid
 * order. Server data comes in through RxJava requests: packages, pay ways and postings. It is
 * exposed as LiveData, and mergeDataSource chains MediatorLiveData objects off it. The postings
 * list yields the selected id, and from it the selected posting, its placement type, the forced
 * start type and the default cities. Any change of package, posting or cities clears the price and
 * requests it again. sticky() checks the planned end time, then takes the annual path or the
 * payment path, and the outcome lands in mStickyResultLive or mOrderLive.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.torlanex.workimpl.bean.StickyResultVo
import com.torlanex.workimpl.bean.dto.resp.StickyRecruitmentResp
import com.torlanex.workimpl.bean.sticky.JobListBean
import com.torlanex.workimpl.bean.sticky.StickyCalculatePriceBean
import com.torlanex.workimpl.bean.sticky.StickyJobsResult
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.bean.sticky.StickyWorkConfig
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.ui.sticky.setStickyOnline
import com.torlanex.workimpl.ui.sticky.setStickyStatus
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.network.ApiManager
import com.jz.common.city.bean.CityDataBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.pay.bean.PayWayBean
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.common.utils.oaid.OAIDHelper
import com.jz.scaffold.extension.cleanTime
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.workimpl.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlin.Pair

/**
 * 置顶招工信息套餐VM
 */
class StickyRecruitmentPrivilegeViewmodel(application: Application) : EasyAndroidViewModelKt(
    application
) {
    /**
     * Starts as an empty list, so observers of the exposed list never see null before the first
     * response arrives.
     */
    private val mStickyRecruitmentPrivilegesLive =
        MutableLiveData<List<StickyRecruitmentResp.Privilege>>(emptyList())

    /**
     * Follows the package list. A selection that is still in a newly posted list is kept;
     * otherwise the first package with recommend == 1 is chosen, or else the first package.
     */
    private val mSelectedStickyRecruitmentPrivilegeLive =
        MediatorLiveData<StickyRecruitmentResp.Privilege?>()

    /**
     * Filled with the notes text from the package response.
     */
    private val mPurchaseInformationLive = MutableLiveData<String>()

    private val mPayWaysLive = MutableLiveData<List<PayWayBean>>()

    /**
     * Reset to the first pay way whenever a new pay-way list does not contain the current choice.
     * The contains check uses PayWayBean's equals.
     */
    private val mSelectedPayWayLive = MediatorLiveData<PayWayBean?>()

    /**
     * Holds START_TIME_TYPE_NOW or START_TINE_TYPE_SCHEDULE. It is forced back to now whenever the
     * selected posting's type becomes extended or schedule.
     */
    private val mStartTimeTypeLive = MediatorLiveData<Int>()

    /**
     * The default scheduled start is tomorrow, counted from construction time and passed through
     * cleanTime. setScheduleStartTime replaces it.
     */
    private val mScheduleStartTimeLive = MutableLiveData<Long>(Calendar.getInstance().run {
        add(Calendar.DATE, 1)
        cleanTime().timeInMillis
    })

    private val mRecruitmentsLive = MutableLiveData<List<JobListBean>>()

    /**
     * Not exposed. It feeds the selected posting, the readiness flag and the price. It is set from
     * the list or by selectRecruitment.
     */
    private val mSelectedRecruitmentIdLive = MediatorLiveData<Int?>()

    /**
     * The posting resolved from the list and the selected id. When the id matches nothing, it
     * falls back to the first posting in the list.
     */
    private val mSelectedRecruitment = MediatorLiveData<JobListBean?>()

    private val mStickyRecruitmentTypeLive = MediatorLiveData<Int?>()

    /**
     * Derived from the selected posting each time that posting changes. deselectArea and resetArea
     * then edit it in place, until the next change of posting overwrites those edits.
     */
    private val mStickyAreaLive = MediatorLiveData<List<CityDataBean>>()

    /**
     * True only when package, posting id, at least one non-null city and pay way are all present.
     */
    private val mBuyInfoReadiedLive = MediatorLiveData<Boolean>()

    /**
     * Set to null on every change of package, posting or cities, then filled by requestAmount. It
     * stays null when an input is missing.
     */
    private val mPayAmountLive = MediatorLiveData<StickyCalculatePriceBean?>()

    /**
     * Holds the pay type and the order payload. For type 6 the payload is the JSON of the local
     * params; for other types it is the server's orderInfo.
     */
    private val mOrderLive = MutableLiveData<Pair<Int, String>?>()

    private val mStickyResultLive = MutableLiveData<StickyResultVo?>()

    /**
     * Stays false until queryAnnualPackageAvailable gets a response; its failures leave the value
     * unchanged.
     */
    private val mAnnualPackageAvailableLive = MutableLiveData<Boolean>(false)

    /**
     * Keeps the in-flight price request, so a newer request can dispose it and an older price
     * cannot arrive after a newer one.
     */
    private var mRequestAmountDisposable: Disposable? = null

    /**
     * 单次置顶最大省份数量
     */
    var maxProvinceCount = 2
        /**
         * Written only by the package response, which falls back to 2 when the server omits it.
         */
        private set

    /**
     * 单次置顶最大城市数量
     */
    var maxCityCount = 3
        /**
         * Written only by the package response, which falls back to 3 when the server omits it.
         */
        private set

    val stickyRecruitmentPrivilegesLive: LiveData<List<StickyRecruitmentResp.Privilege>> =
        mStickyRecruitmentPrivilegesLive

    val selectedStickyRecruitmentPrivilegeLive: LiveData<StickyRecruitmentResp.Privilege?> =
        mSelectedStickyRecruitmentPrivilegeLive

    val purchaseInformationLive: LiveData<String> = mPurchaseInformationLive

    val payWaysLive: LiveData<List<PayWayBean>> = mPayWaysLive

    val selectedPayWayLive: LiveData<PayWayBean?> = mSelectedPayWayLive

    val startTimeTypeLive: LiveData<Int> = mStartTimeTypeLive

    val scheduleStartTimeLive: LiveData<Long> = mScheduleStartTimeLive

    val recruitmentsLive: LiveData<List<JobListBean>> = mRecruitmentsLive

    val selectedRecruitmentLive: LiveData<JobListBean?> = mSelectedRecruitment

    val stickyRecruitmentTypeLive: LiveData<Int?> = mStickyRecruitmentTypeLive

    val stickyAreaLive: LiveData<List<CityDataBean>> = mStickyAreaLive

    val buyInfoReadiedLive: LiveData<Boolean> = mBuyInfoReadiedLive

    val payAmountLive: LiveData<StickyCalculatePriceBean?> = mPayAmountLive

    val orderLive: LiveData<Pair<Int, String>?> get() = mOrderLive

    val stickyResultLive: LiveData<StickyResultVo?> = mStickyResultLive

    val annualPackageAvailableLive: LiveData<Boolean> = mAnnualPackageAvailableLive

    /**
     * 是否为新用户
     */
    var newUser: Boolean? = null
        /**
         * Null until the package response arrives; after that it is true only when the server
         * sends newUser == 1.
         */
        private set

    /**
     * The sources are wired before any request starts, so every response passes through the
     * mediators. MediatorLiveData only forwards source changes while it has active observers, so
     * derived values such as the price update only while the page observes the exposed LiveData.
     */
    init {
        mStartTimeTypeLive.value = START_TIME_TYPE_NOW
        mergeDataSource()
        requestStickyRecruitmentPrivileges()
        requestTopRecruitmentsConfigs()
        requestPayWays()
    }

    /**
     * Builds the whole derived-state graph. Each mediator has one source per input and reads the
     * other inputs' current values, so a change in any input recomputes it.
     */
    private fun mergeDataSource() {
        // Keeps the user's pay-way choice across reloads when the new list still contains it.
        mSelectedPayWayLive.addSource(mPayWaysLive) { payWays ->
            if (payWays == null || !payWays.contains(mSelectedPayWayLive.value)) {
                mSelectedPayWayLive.value = payWays?.firstOrNull()
            }
        }

        // When the current package is missing from the new list, the one marked recommend == 1
        // wins.
        mSelectedStickyRecruitmentPrivilegeLive.addSource(mStickyRecruitmentPrivilegesLive) { privileges ->
            if (privileges == null || !privileges.contains(mSelectedStickyRecruitmentPrivilegeLive.value)) {
                mSelectedStickyRecruitmentPrivilegeLive.value =
                    privileges.firstOrNull {
                        it.recommend == 1
                    } ?: privileges.firstOrNull()
            }
        }

        // The current id is kept if any posting has that pid. Otherwise the first pid is taken:
        // for example, id 7 with pids [3, 5] becomes 3. A null or empty list leaves the id
        // untouched.
        mSelectedRecruitmentIdLive.addSource(mRecruitmentsLive) { recruitments ->
            if (
                !recruitments.isNullOrEmpty() &&
                recruitments.all { it.pid != mSelectedRecruitmentIdLive.value }
            ) {
                mSelectedRecruitmentIdLive.value = recruitments.firstOrNull()?.pid
            }
        }

        // Two sources feed the selected posting, so a new list and a new id both refresh it
        // through the same find-or-first rule.
        mSelectedRecruitment.addSource(mRecruitmentsLive) { recruitments ->
            val selectedId = mSelectedRecruitmentIdLive.value
            mSelectedRecruitment.value =
                recruitments?.let { it.find { item -> item.pid == selectedId } ?: it.firstOrNull() }
        }

        mSelectedRecruitment.addSource(mSelectedRecruitmentIdLive) { selectId ->
            val recruitments = mRecruitmentsLive.value
            mSelectedRecruitment.value =
                recruitments?.let {
                    it.find { item -> item.pid == selectId } ?: it.firstOrNull()
                }
        }

        // Maps the posting's status to a placement type via getStickyType. A null posting gives
        // null.
        mStickyRecruitmentTypeLive.addSource(mSelectedRecruitment) { recruitment ->
            mStickyRecruitmentTypeLive.value = recruitment.getStickyType()
        }

        // Only the extended and schedule types force the start back to now; the buy type keeps
        // whatever the user chose.
        mStartTimeTypeLive.addSource(mStickyRecruitmentTypeLive) { type ->
            if (type == TOP_TYPE_EXTENDED || type == TOP_TYPE_SCHEDULE) {
                mStartTimeTypeLive.value = START_TIME_TYPE_NOW
            }
        }

        // Uses only stick_infos entries that have both a code and a name. If none remain but the
        // posting has its own city code and name, that single city becomes the default area.
        mStickyAreaLive.addSource(mSelectedRecruitment) { recruitment ->
            val stickyAreas = recruitment?.stick_infos
                ?.filter {
                    it != null && !it.city_code.isNullOrEmpty() && !it.city_name.isNullOrEmpty()
                } ?: emptyList()

            val city_code = recruitment?.city_code
            val city_name = recruitment?.city_name

            val realStickyAreas = if (stickyAreas.isEmpty() && !city_code.isNullOrEmpty() && !city_name.isNullOrEmpty()) {
                listOf(
                    CityDataBean(
                        "",
                        city_code,
                        city_name
                    )
                )
            } else {
                stickyAreas.map { area ->
                    CityDataBean(
                        "",
                        area.city_code,
                        area.city_name
                    )
                }
            }

            mStickyAreaLive.value = realStickyAreas
        }

        // The four sources recompute readiness. Each lambda passes its own fresh value and reads
        // the current value of the other three.
        mBuyInfoReadiedLive.addSource(mSelectedStickyRecruitmentPrivilegeLive) { selectedPrivilege ->
            mBuyInfoReadiedLive.value = checkIfBuyInfoReadied(
                selectedPrivilege,
                mSelectedRecruitmentIdLive.value,
                mStickyAreaLive.value,
                mSelectedPayWayLive.value
            )
        }

        mBuyInfoReadiedLive.addSource(mSelectedRecruitmentIdLive) { wantedId ->
            mBuyInfoReadiedLive.value = checkIfBuyInfoReadied(
                mSelectedStickyRecruitmentPrivilegeLive.value,
                wantedId,
                mStickyAreaLive.value,
                mSelectedPayWayLive.value
            )
        }

        mBuyInfoReadiedLive.addSource(mStickyAreaLive) { area ->
            mBuyInfoReadiedLive.value = checkIfBuyInfoReadied(
                mSelectedStickyRecruitmentPrivilegeLive.value,
                mSelectedRecruitmentIdLive.value,
                area,
                mSelectedPayWayLive.value
            )
        }

        mBuyInfoReadiedLive.addSource(mSelectedPayWayLive) { payWay ->
            mBuyInfoReadiedLive.value = checkIfBuyInfoReadied(
                mSelectedStickyRecruitmentPrivilegeLive.value,
                mSelectedRecruitmentIdLive.value,
                mStickyAreaLive.value,
                payWay
            )
        }

        // The price is cleared before validation, so the page never shows a price computed for the
        // old package. A missing posting id, missing package or empty area list ends here with the
        // price left null.
        mPayAmountLive.addSource(mSelectedStickyRecruitmentPrivilegeLive) { privilege ->
            val selectedRecruitmentId = mSelectedRecruitmentIdLive.value
            val stickyAreas = mStickyAreaLive.value

            // 置空
            mPayAmountLive.postValue(null)
            privilege ?: return@addSource
            selectedRecruitmentId ?: return@addSource
            if (stickyAreas.isNullOrEmpty()) {
                return@addSource
            }
            requestAmount(
                selectedRecruitmentId,
                stickyAreas,
                privilege
            )
        }

        // Same clear-then-request rule when the selected posting id changes.
        mPayAmountLive.addSource(mSelectedRecruitmentIdLive) { recruitmentId ->
            val selectedPrivilege = mSelectedStickyRecruitmentPrivilegeLive.value
            val stickyAreas = mStickyAreaLive.value

            // 置空
            mPayAmountLive.postValue(null)
            selectedPrivilege ?: return@addSource
            recruitmentId ?: return@addSource
            if (stickyAreas.isNullOrEmpty()) {
                return@addSource
            }
            requestAmount(
                recruitmentId,
                stickyAreas,
                selectedPrivilege
            )
        }

        // Same rule when the area list changes, including removals made through deselectArea.
        mPayAmountLive.addSource(mStickyAreaLive) { area ->
            val selectedPrivilege = mSelectedStickyRecruitmentPrivilegeLive.value
            val selectedRecruitmentId = mSelectedRecruitmentIdLive.value

            // 置空
            mPayAmountLive.postValue(null)
            selectedPrivilege ?: return@addSource
            selectedRecruitmentId ?: return@addSource
            if (area.isNullOrEmpty()) {
                return@addSource
            }
            requestAmount(
                selectedRecruitmentId,
                area,
                selectedPrivilege
            )

        }
    }

    /**
     * filterNotNull means a list that holds only null entries counts as empty.
     */
    private fun checkIfBuyInfoReadied(selectedPrivilege: StickyRecruitmentResp.Privilege?, selectedRecruitmentId: Int?, stickyAreaInfo: List<CityDataBean?>?, selectedPayWay: PayWayBean?): Boolean {
        return selectedPrivilege != null &&
                selectedRecruitmentId != null &&
                !stickyAreaInfo?.filterNotNull().isNullOrEmpty() &&
                selectedPayWay != null
    }

    /**
     * Besides filling the list and notes, this response sets the city and province limits and
     * newUser. The limits fall back to 2 and 3 when absent.
     */
    private fun requestStickyRecruitmentPrivileges() {
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .stickyRecruitmentPrivileges
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe({
                mStickyRecruitmentPrivilegesLive.postValue(it.privileges?.filterNotNull() ?: emptyList())
                mPurchaseInformationLive.postValue(it.notes)
                maxProvinceCount = it.maxProvinceCount ?: 2
                maxCityCount = it.maxCityCount ?: 3
                newUser = it.newUser == 1
            }, SystemErrorConsumer(this)).add()
    }

    /**
     * Available means the response reports annualConsumeNum of at least 1. Errors are swallowed,
     * so the flag keeps its previous value.
     */
    fun queryAnnualPackageAvailable() {
        CommonRepository
            .getActivityAnnualConfigs(4)
            .subscribeOn(Schedulers.io())
            .compose(BusinessParamUnpackTransformer())
            .subscribe({
                mAnnualPackageAvailableLive.postValue(
                    it.annualConsumeNum >= 1
                )
            }, { }).add()
    }

    /**
     * With a defaultPid, the first request asks for that posting only; with null, it sends no
     * params.
     */
    fun requestRecruitments(defaultPid: Long?) {
        val params = defaultPid?.let {
            mapOf(
                "pid" to it
            )
        } ?: emptyMap()
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getStickyJobs(params)
            .subscribeOn(Schedulers.io())
            .flatMap { resp ->
                val selectedRecruitment = resp.data?.project_list?.firstOrNull()
                val stickyRecruitmentType = selectedRecruitment.getStickyType()
                // If the first posting is already pinned or scheduled, the single response is
                // used. Otherwise the full list is fetched and merged after it. For example, first
                // [pid 5] and second [pid 3, pid 5] become [5, 3], so the requested posting stays
                // first and the id mediator picks it.
                return@flatMap if (stickyRecruitmentType == TOP_TYPE_EXTENDED || stickyRecruitmentType == TOP_TYPE_SCHEDULE) {
                    Observable.just(resp)
                } else {
                    ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                        .getStickyJobs(emptyMap())
                        .subscribeOn(Schedulers.io())
                        .map { newResp ->
                            // 合并两次请求的招工信息并按 pid 去重
                            val mergedProjects = ((resp.data?.project_list ?: emptyList()) +
                                    (newResp.data?.project_list ?: emptyList())).distinctBy {
                                it.pid
                            }
                            newResp.apply {
                                // The merged list replaces the second response's data, and
                                // is_publish_project is taken from the first response.
                                data = StickyJobsResult(resp.data.is_publish_project, mergedProjects)
                            }
                        }
                }
            }
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mRecruitmentsLive.postValue(it.project_list?.filterNotNull() ?: emptyList())
            }, SystemErrorConsumer(this)).add()
    }

    /**
     * Maps status to a type: 0, 2, 4, 5 and 6 give schedule. 1 and 3 give buy when stick_infos is
     * null or empty, and extended otherwise. Any other status, or a null posting, gives null.
     */
    private fun JobListBean?.getStickyType(): Int? {
        return when {
            this?.status == 0 || this?.status == 2 || this?.status == 4 || this?.status == 5 || this?.status == 6 -> {
                TOP_TYPE_SCHEDULE
            }

            this?.status == 1 || this?.status == 3 -> {
                if (this.stick_infos.isNullOrEmpty()) TOP_TYPE_BUY else TOP_TYPE_EXTENDED
            }

            else -> {
                null
            }
        }
    }

    /**
     * 置顶价格
     */
    private fun requestAmount(
        selectedRecruitmentId: Int,
        stickyArea: List<CityDataBean?>,
        selectedPrivilege: StickyRecruitmentResp.Privilege
    ) {
        // City codes are joined with commas, with null entries becoming empty strings. Hours are
        // split into days and remaining hours: for example, 36 hours sends day_num 1 and hour_num
        // 12, and null hours sends 0 and 0.
        val params = mapOf(
            "city_code" to stickyArea.joinToString(",") {
                it?.code.orEmpty()
            },
            "discount" to selectedPrivilege.discount,
            "day_num" to (selectedPrivilege.hours ?: 0) / 24,
            "hour_num" to (selectedPrivilege.hours ?: 0) % 24,
            "origin_price" to selectedPrivilege.originPrice,
            "pid" to selectedRecruitmentId,
        )
        // Disposing the previous request before starting a new one means only the latest
        // combination of inputs can post a price.
        mRequestAmountDisposable?.dispose()
        mRequestAmountDisposable = ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getStickyTallyPrice(params)
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mPayAmountLive.postValue(it)
            }, SystemErrorConsumer(this))
    }

    private fun requestTopRecruitmentsConfigs() {
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).setStickyConfig()
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe { _: StickyWorkConfig? ->

            }.add()
    }

    /**
     * Filters the server codes to 1, 6, 2 and 7. It adds at most one WeChat entry, where 1 wins
     * over 6, and at most one Alipay entry, where 2 wins over 7. For example, [6, 2, 7] gives [6,
     * 2] and [3] gives the default [1, 2].
     */
    private fun requestPayWays() {
        CommonRepository.getPaymentTypes()
            .compose(BusinessParamUnpackTransformer())
            .compose(LoadingCountProcessTransformer(this))
            .subscribeOn(Schedulers.io())
            .subscribe({
                val payWayBeanList = arrayListOf<PayWayBean>()
                val allowedPayWaySet = listOf(1, 6, 2, 7)

                val result = it?.filter { int -> int in allowedPayWaySet }
                if (result.isNullOrEmpty()) {
                    payWayBeanList.add(
                        PayWayBean(
                            1,
                            R.drawable.common_icon_new_wx,
                            "微信支付"
                        )
                    )
                    payWayBeanList.add(
                        PayWayBean(
                            2,
                            R.drawable.common_icon_new_zfb,
                            "支付宝支付"
                        )
                    )
                } else {
                    if (result.contains(1)) {
                        payWayBeanList.add(
                            PayWayBean(
                                1,
                                R.drawable.common_icon_new_wx,
                                "微信支付"
                            )
                        )
                    } else if (result.contains(6)) {
                        payWayBeanList.add(
                            PayWayBean(
                                6,
                                R.drawable.common_icon_new_wx,
                                "微信支付"
                            )
                        )
                    }

                    if (result.contains(2)) {
                        payWayBeanList.add(
                            PayWayBean(
                                2,
                                R.drawable.common_icon_new_zfb,
                                "支付宝支付"
                            )
                        )
                    } else if (result.contains(7)) {
                        payWayBeanList.add(
                            PayWayBean(
                                7,
                                R.drawable.common_icon_new_zfb,
                                "支付宝支付"
                            )
                        )
                    }
                }
                // An empty result cannot reach here with an empty list, because the empty branch
                // adds the two defaults.
                mPayWaysLive.postValue(payWayBeanList)
            }, {
                // Any failure of the payment-type request falls back to the same defaults, 1 and
                // 2.
                val payWayBeanList = arrayListOf(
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
                mPayWaysLive.postValue(payWayBeanList)
            }).add()
    }

    /**
     * Pins from the annual allowance. It checks, in order, the posting, the cities, the package
     * and the package hours, and shows the first failing tip.
     */
    private fun stickyByAnnualPackage() {
        val recruitment = mSelectedRecruitment.value
        if (recruitment == null) {
            showTips(TipsPacked(1, -3, "请选择置顶招工信息"))
            return
        }
        val stickyArea = mStickyAreaLive.value?.map {
            it.code
        } ?: emptyList()
        if (stickyArea.isEmpty()) {
            showTips(TipsPacked(1, -3, "请选择置顶城市"))
            return
        }
        val selectedPrivilege = mSelectedStickyRecruitmentPrivilegeLive.value
        if (selectedPrivilege == null) {
            showTips(TipsPacked(1, -3, "请选择置顶套餐"))
            return
        }
        val hours = selectedPrivilege.hours
        if (hours == null) {
            showTips(TipsPacked(1, -3, "置顶套餐错误请选择其他套餐"))
            return
        }
        // Sends whole days only, via integer division: 36 hours sends 1. The start is in seconds
        // for a scheduled start, and 0 for now.
        setStickyOnline(
            recruitment.pid,
            stickyArea,
            hours / 24,
            if (mStartTimeTypeLive.value == START_TINE_TYPE_SCHEDULE)
                (mScheduleStartTimeLive.value ?: 0L) / 1000
            else
                0L,
            1
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe({ stickyResult ->
                if (stickyResult.need_buy == 0) {
                    // need_buy == 0 means the allowance covered it, and the result carries
                    // annual_consumed. Any other value continues with the paid order.
                    mStickyResultLive.value =
                        StickyResultVo(
                            0,
                            1,
                            1,
                            stickyResult.annual_consumed
                        )
                } else {
                    stickyByPayment()
                }
            }, { e ->
                val errorMessage = "网络错误"
                // Business code 1002 also falls back to payment, and 400 becomes a result with
                // code 400. Other business errors show the server message, or "网络错误" when it is
                // blank; non-business errors always show "网络错误".
                when (e) {
                    is BusinessException -> {
                        when (e.code) {
                            1002 -> {
                                stickyByPayment()
                            }

                            400 -> {
                                mStickyResultLive.value =
                                    StickyResultVo(
                                        400,
                                        1,
                                        1,
                                        null
                                    )
                            }

                            else -> {
                                showTips(
                                    TipsPacked(
                                        1,
                                        -2,
                                        e.message?.takeIf {
                                            it.isNotBlank()
                                        } ?: errorMessage
                                    )
                                )
                            }
                        }
                    }

                    else -> {
                        showTips(
                            TipsPacked(
                                1,
                                -2,
                                errorMessage
                            )
                        )
                    }
                }
            }).add()
    }

    /**
     * 支付购买置顶
     */
    private fun stickyByPayment() {
        // Builds a recharge order. Its fixed fields and the custom_param JSON (pid, cities, start
        // seconds, day and hour split, action) describe the placement being bought.
        val selectedPayWay = mSelectedPayWayLive.value
        if (selectedPayWay == null) {
            showTips(TipsPacked(1, -3, "请选择支付方式"))
            return
        }
        val selectedPrivilege = mSelectedStickyRecruitmentPrivilegeLive.value
        if (selectedPrivilege == null) {
            showTips(TipsPacked(1, -3, "请选择置顶套餐"))
            return
        }
        val params = mutableMapOf<String, String>()

        params["pay_way"] = "2"
        params["pay_type"] = selectedPayWay.payType.toString()
        // 充值场景
        params["pay_scene"] = "14"
        // 业务点ID
        params["business_id"] = "9"
        // 购买项目名
        params["name"] = selectedPrivilege.name
        val customParamJsonObject = JsonObject()
        val recruitment = mSelectedRecruitment.value
        if (recruitment == null) {
            showTips(TipsPacked(1, -3, "请选择置顶招工信息"))
            return
        }
        customParamJsonObject.addProperty("pid", recruitment.pid)
        // An empty area list joins to an empty string, so the isNullOrEmpty check below also
        // rejects it.
        val area = mStickyAreaLive.value?.joinToString {
            it.code.orEmpty()
        }
        if (area.isNullOrEmpty()) {
            showTips(TipsPacked(1, -3, "请选择置顶城市"))
            return
        }
        customParamJsonObject.addProperty("city_code", area)
        // pre_start is in seconds for a scheduled start and 0 for now, the same rule as the annual
        // path.
        customParamJsonObject.addProperty(
            "pre_start", if (mStartTimeTypeLive.value == START_TINE_TYPE_SCHEDULE) {
                (mScheduleStartTimeLive.value ?: 0L) / 1000
            } else {
                0L
            }
        )
        val hours = selectedPrivilege.hours
        if (hours == null) {
            showTips(TipsPacked(1, -3, "置顶套餐错误请选择其他套餐"))
            return
        }
        // Unlike the annual path, the remainder hours are sent here too: 36 hours gives day_num 1
        // and hour_num 12.
        customParamJsonObject.addProperty("day_num", hours / 24)
        customParamJsonObject.addProperty("hour_num", hours % 24)
        customParamJsonObject.addProperty("action", "online")
        params["custom_param"] = customParamJsonObject.toString()

        // Types 6 and 7 add the device id, and only type 6 adds the mini-program id.
        if (selectedPayWay.payType == 6) {
            params["device_id"] = OAIDHelper.get().getOAID()
            params["icbc_mini_app_id"] = WXAPIConfig.getWxMiniOriginalId()
        } else if (selectedPayWay.payType == 7) {
            params["device_id"] = OAIDHelper.get().getOAID()
        }

        // For type 6 no server call is made: the page receives the params as JSON. For other types
        // the server's orderInfo is posted, and nothing is posted when it is null.
        if (selectedPayWay.payType == 6) {
            mOrderLive.postValue(Pair(6, JsonProxy.instance().toJson(params)))
        } else {
            CommonRepository.rechargeVirtualCurrency(params)
                .compose(BusinessParamUnpackTransformer())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({ resp ->
                    resp?.orderInfo?.let {
                        mOrderLive.postValue(Pair(selectedPayWay.payType, it))
                    }
                }, SystemErrorConsumer(this, "获取订单信息失败", false))
                .add()
        }
    }

    /**
     * 切换置顶开始时间为现在
     */
    fun setStartTimeTypeToNow() {
        mStartTimeTypeLive.value = START_TIME_TYPE_NOW
    }

    /**
     * 切换置顶开始时间为日程
     */
    fun setStartTimeTypeToSchedule() {
        mStartTimeTypeLive.value = START_TINE_TYPE_SCHEDULE
    }

    /**
     * The chosen timestamp is passed through cleanTime before it is stored.
     */
    fun setScheduleStartTime(timestamp: Long) {
        mScheduleStartTimeLive.value = Calendar.getInstance().run {
            timeInMillis = timestamp
            cleanTime().timeInMillis
        }
    }

    /**
     * 在列表中选中一个置顶套餐
     */
    fun selectedPrivilege(privilege: StickyRecruitmentResp.Privilege?) {
        mSelectedStickyRecruitmentPrivilegeLive.value = privilege
    }

    /**
     * 切换选中的置顶招工信息
     */
    fun selectRecruitment(pid: Int?) {
        mSelectedRecruitmentIdLive.value = pid
    }

    /**
     * 切换支付方式
     */
    fun selectPayWay(payWay: PayWayBean?) {
        mSelectedPayWayLive.value = payWay
    }

    /**
     * 删除一个待置顶城市
     */
    fun deselectArea(area_code: String?) {
        // Removes every city whose code matches, and a null code matches entries whose code is
        // null. The edit triggers a new price request through the area source.
        mStickyAreaLive.value = mStickyAreaLive.value?.filter {
            it.code != area_code
        }
    }

    /**
     * 重新设置待置顶城市
     */
    fun resetArea(areas: List<CityDataBean?>?) {
        // Null entries are dropped, and a null argument becomes an empty list, which leaves
        // readiness false and the price null.
        mStickyAreaLive.value = areas?.filterNotNull() ?: emptyList()
    }

    /**
     * Computes the planned end time and rejects it if it passes the posting's deadline. For a
     * scheduled start it uses that day, or tomorrow by default. Otherwise it starts from the
     * latest existing expire_time, or from now. Non-positive or missing hours add nothing.
     */
    fun sticky() {
        val selectedRecruit = mSelectedRecruitment.value
        val selectedPrivilege = mSelectedStickyRecruitmentPrivilegeLive.value
        val hours = selectedPrivilege?.hours?.takeIf { it > 0 } ?: 0

        val absMillis = when (mStartTimeTypeLive.value) {
            START_TINE_TYPE_SCHEDULE -> {
                mScheduleStartTimeLive.value ?: Calendar.getInstance().run {
                    add(Calendar.DATE, 1)
                    cleanTime().timeInMillis
                }
            }

            else -> {
                // expire_time is in seconds, so it is multiplied by 1000. For example,
                // 1_700_000_000 s plus 48 hours gives 1_700_172_800_000 ms.
                selectedRecruit?.stick_infos?.map {
                    it.expire_time
                }?.maxOrNull()?.let { it * 1000 } ?: System.currentTimeMillis()
            }
        } + hours * 60L * 60 * 1000

        // deadline is in seconds. A null deadline compares with Long.MAX_VALUE, so it never
        // blocks.
        if (absMillis > (selectedRecruit?.deadline?.times(1000) ?: Long.MAX_VALUE)) {
            showTips(TipsPacked(1, -3, "置顶到期时间晚于信息到期时间"))
            return
        }

        // The price response decides the path: a positive annualConsumeNum tries the allowance
        // first, while zero or no price goes straight to payment.
        if ((mPayAmountLive.value?.annualConsumeNum ?: 0) > 0) {
            stickyByAnnualPackage()
        } else {
            stickyByPayment()
        }
    }

    /**
     * Does nothing when no posting is selected. On success it posts a result whose second field is
     * 2, unlike the 1 used by the placement results.
     */
    fun offlineSticky() {
        val selectedRecruitment = mSelectedRecruitment.value
        selectedRecruitment ?: return
        setStickyStatus(
            selectedRecruitment.pid,
            "offline"
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe({ _: StickyResult? ->
                mStickyResultLive.value =
                    StickyResultVo(0, 2, null, null)
            }, SystemErrorConsumer.justNetError(this)).add()
    }

    fun orderFinished() {
        // Posts null so observers see no pending order; only while one is pending, since the
        // page's observer calls this for the null too (posting it again would loop for ever).
        if (mOrderLive.value != null) mOrderLive.postValue(null)
    }

    /**
     * Posts the success result for a completed payment. Its third field is 2, while the
     * annual-allowance success uses 1.
     */
    fun paySucceed() {
        mStickyResultLive.value =
            StickyResultVo(0, 1, 2, null)
    }


    /**
     * getStickyType returns the TOP_TYPE values, and mStartTimeTypeLive holds the two start types.
     */
    companion object {
        const val START_TIME_TYPE_NOW = 1
        const val START_TINE_TYPE_SCHEDULE = 2

        const val TOP_TYPE_BUY = 1
        const val TOP_TYPE_SCHEDULE = 2
        const val TOP_TYPE_EXTENDED = 3
    }
}
