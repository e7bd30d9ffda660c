/*
 * Holds the state behind a job-list screen with three sort modes: mixed ("synthesis"), newest and
 * nearby. Each mode keeps its own page counter, last-used filters and LiveData for list items and
 * for guide entries keyed by position, and the mixed and newest modes also keep a server session
 * token. A load call resets or advances its page, sends the remembered token, post-processes the
 * response and publishes on the main thread, rolling the page back on failure. The new-count
 * polls, the single-item record query and the recommendation insert reuse the filters and tokens
 * stored by the last list load, so they depend on such a load having run first. Smaller helpers
 * fetch the streamer, porcelain-area and king-kong configuration, turn voice-recognition results
 * into filters, run the not-interested flow and a career-strength check, and each reports through
 * its own LiveData.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.worklist.FindWorkNewRecruitTipsBean
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.bean.worklist.PorcelainAreaConfigBean
import com.torlanex.workimpl.bean.worklist.StreamerConfigBean
import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.bean.worklist.VoiceRecognizeData
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.bean.worklist.DaltaToGuideWorkInfoDto
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.repo.checkFactorNewGift
import com.torlanex.workimpl.util.CareerStrengthCompleteGuideManager
import com.torlanex.workimpl.util.mark.ItemMarkUtils
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.markEventSearchRecruitInfo
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * All subscriptions made here are handed to add() from EasyAndroidViewModelKt, except the
 * fire-and-forget one in resetNewRecruitCountForSynthesis. Callbacks that set LiveData with value
 * run after observeOn(mainThread), while coroutine and background paths use postValue.
 */
class FindWorkChildViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    /**
     * Database lookups on this service run inside viewModelScope on Dispatchers.IO, in
     * queryKingKongWorkType and judgeShowSelectLabel.
     */
    internal val mWorkTypeService = WorkTypeService(application)

    /**
     * Page counters start at 1. A load-more increments one before its request, and a failure
     * decrements it again, so the counter matches the last page that loaded. The public getters
     * below expose the counters read-only.
     */
    private var _currentPageForSynthesis = 1
    internal var _currentPageForNewest = 1
    internal var _currentPageForNearby = 1
    val currentPageForSynthesis get() = _currentPageForSynthesis
    val currentPageForNewest get() = _currentPageForNewest
    val currentPageForNearby get() = _currentPageForNearby


    /**
     * Holds the last positive count from either new-recruit poll. A poll that returns zero leaves
     * it and the tip LiveData unchanged.
     */
    private var _newRecruitCount = 0

    private var _subscribeRecommendData: WorkListEntity? = null

    val newRecruitCount get() = _newRecruitCount

    val subscribeRecommendData get() = _subscribeRecommendData

    /**
     * Tokens from the last successful list page are sent back with the next page, and refresh
     * clears them so page 1 starts a new session. The *Count fields hold the tokens returned by
     * the count polls; the mixed poll falls back to its count token when the list token is empty.
     */
    private var sessDataFromSynthesis: String? = null
    private var sessDataFromSynthesisCount: String? = null
    private var sessDataFromNewest: String? = null
    private var sessDataFromNewestCount: String? = null
    /**
     * create_time of the top item in the newest list. It is set from page 1 and after a
     * new-recruit refresh, and it is sent to the newest count poll and the record query.
     */
    private var firstNewestWorkInfoCreateTime: Long? = null
    /**
     * Epoch seconds taken when the newest list refreshes, sent unchanged with every later page of
     * that list.
     */
    private var getFirstPageNewestTime: Long = 0

    /**
     * 综合数据
     */
    private val _mWorkListSynthesisLiveData = MutableLiveData<List<WorkListEntity>?>()
    /**
     * Guide entries are placed into the list at their position. Across load-more calls they are
     * merged, cleaned of non-positive and duplicate positions, and sorted.
     */
    private val _mWorkListSynthesisInsertLiveData =
        MutableLiveData<List<DaltaToGuideWorkInfoDto>?>()
    val mWorkListSynthesisLiveData: LiveData<List<WorkListEntity>?> get() = _mWorkListSynthesisLiveData
    val mWorkListSynthesisInsertLiveData: LiveData<List<DaltaToGuideWorkInfoDto>?> get() = _mWorkListSynthesisInsertLiveData

    private val _mWorkListNewestLiveData = MutableLiveData<List<WorkListEntity>?>()
    private val _mWorkListNewestInsertLiveData =
        MutableLiveData<List<DaltaToGuideWorkInfoDto>?>()
    val mWorkListNewestLiveData: LiveData<List<WorkListEntity>?> get() = _mWorkListNewestLiveData
    val mWorkListNewestInsertLiveData: LiveData<List<DaltaToGuideWorkInfoDto>?> get() = _mWorkListNewestInsertLiveData

    private val _mNewRecruitWorkForNewestLiveData = MutableLiveData<List<WorkListEntity>?>()
    val mNewRecruitWorkForNewestLiveData: LiveData<List<WorkListEntity>?> get() = _mNewRecruitWorkForNewestLiveData

    /**
     * Written by every mixed load before its request is sent, even if that request later fails.
     * The auto-refresh throttle, getFindWorkInfoForRecord and getAIRecommendJobForInsert read
     * these values.
     */
    private var lastSelectCityCode: String? = null
    private var lastSelectWorkTypeId: String? = null
    private var lastSelectLabelCode: String? = null
    private var lastSelectSalaryFilterId: Long? = null

    /**
     * Filters and the nearby location from the last newest or nearby load. Only
     * getFindWorkInfoForRecord reads them, to repeat the query for a single item.
     */
    private var lastNewestWorkTypeId: String? = null
    private var lastNewestCityCode: String? = null
    private var lastNewestLabelCode: String? = null
    private var lastNewestSalaryFilterId: Long? = null
    private var lastNearbyWorkTypeId: String? = null
    private var lastNearbyLabelCode: String? = null
    private var lastNearbySalaryFilterId: Long? = null
    private var lastLocationCity: String? = null
    private var lastLongitude: Double? = null
    private var lastLatitude: Double? = null

    /**
     * 附近数据
     */
    internal val _mWorkListNearbyLiveData = MutableLiveData<List<WorkListEntity>?>()
    internal val _mWorkListNearbyInsertLiveData =
        MutableLiveData<List<DaltaToGuideWorkInfoDto>?>()
    val mWorkListNearbyLiveData: LiveData<List<WorkListEntity>?> get() = _mWorkListNearbyLiveData
    val mWorkListNearbyInsertLiveData: LiveData<List<DaltaToGuideWorkInfoDto>?> get() = _mWorkListNearbyInsertLiveData

    private var expectAddress: String? = ""

    /**
     * lastGetSynthesisTime is set only after a successful mixed load, and
     * clearLastGetSynthesisTime sets it to 0 so the next auto refresh is not throttled.
     * lastGetAiRecommendTime is set on every AI response that arrives.
     */
    private var lastGetSynthesisTime = 0L
    private var lastGetAiRecommendTime = 0L

    private val _mNearbyLocationFailLiveData = MutableLiveData<Boolean>()
    val mNearbyLocationFailLiveData: LiveData<Boolean> get() = _mNearbyLocationFailLiveData

    /**
     * Emits a new Any() each time, so observers are notified even though the value carries
     * nothing.
     */
    private val _mCloseRefreshAnimation = MutableLiveData<Any>()
    val mCloseRefreshAnimation: LiveData<Any> get() = _mCloseRefreshAnimation

    private val _mNewRecruitCountLiveData = MutableLiveData<FindWorkNewRecruitTipsBean?>()
    val mNewRecruitCountLiveData: LiveData<FindWorkNewRecruitTipsBean?> get() = _mNewRecruitCountLiveData

    private val _mStreamerConfigLiveData = MutableLiveData<StreamerConfigBean?>()
    val mStreamerConfigLiveData: LiveData<StreamerConfigBean?> get() = _mStreamerConfigLiveData

    private val _mWorkTypeDtoLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mWorkTypeDtoLiveData: LiveData<List<WorkTypeDto>> get() = _mWorkTypeDtoLiveData

    private val _mVoiceRecognizeLiveData = MutableLiveData<VoiceRecognizeData>()
    val mVoiceRecognizeLiveData: LiveData<VoiceRecognizeData> get() = _mVoiceRecognizeLiveData

    /**
     * These two are internal rather than private, so other code in the module can post to them
     * directly.
     */
    internal val _mSetShieldSwitchLiveData = MutableLiveData<Int>()
    val mSetShieldSwitchLiveData: LiveData<Int> get() = _mSetShieldSwitchLiveData

    internal val _mDialogSetShieldSwitchLiveData = MutableLiveData<Int>()
    val mDialogSetShieldSwitchLiveData: LiveData<Int> get() = _mDialogSetShieldSwitchLiveData

    private val _mWorkTypeOffline = MutableLiveData<Int>()
    val mWorkTypeOffline: LiveData<Int> get() = _mWorkTypeOffline

    private val _mPorcelainAreaConfigLiveData = MutableLiveData<PorcelainAreaConfigBean>()
    val mPorcelainAreaConfigLiveData: LiveData<PorcelainAreaConfigBean> get() = _mPorcelainAreaConfigLiveData

    private val _mCheckFactorNewGiftLiveData = MutableLiveData<CheckFactorNewGiftBean>()
    val mCheckFactorNewGiftLiveData: LiveData<CheckFactorNewGiftBean> get() = _mCheckFactorNewGiftLiveData

    internal val _mLabelFilterEnableLiveData = MutableLiveData<Boolean>()
    val mLabelFilterEnableLiveData: LiveData<Boolean> get() = _mLabelFilterEnableLiveData

    /**
     * Maps the stored personal-recommend switch to 1 when on and 0 when off.
     */
    val pubRecommend get() = if (SPCompatUtils.switchPersonRecommend) 1 else 0

    private val _mAIRecommendLiveData = MutableLiveData<List<WorkListEntity>?>()
    val mAIRecommendLiveData: LiveData<List<WorkListEntity>?> get() = _mAIRecommendLiveData

    private val _mUninterestedReasonLiveData =
        MutableLiveData<Pair<WorkListEntity, List<UninterestedReasonBean>>?>()
    val mUninterestedReasonLiveData: LiveData<Pair<WorkListEntity, List<UninterestedReasonBean>>?> get() = _mUninterestedReasonLiveData

    private val _mSubmitUninterestedReasonLiveData = MutableLiveData<Long>()
    val mSubmitUninterestedReasonLiveData: LiveData<Long> get() = _mSubmitUninterestedReasonLiveData

    /**
     * 查询金刚区工种
     */
    fun queryKingKongWorkType(workTypeIdList: List<Long>) {
        // An empty id list returns at once, so no coroutine is launched.
        if (workTypeIdList.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The query runs on IO, so the result goes out through postValue. Each row is copied
            // into a WorkTypeDto that keeps only id, pid, level and name.
            _mWorkTypeDtoLiveData.postValue(mWorkTypeService.queryWorkTypeByIds(workTypeIdList)?.map { WorkTypeDto(id = it.id, pid = it.pid, level = it.level, name = it.name) })
        }
    }

    /**
     * 综合排序下的新职位数量
     */
    fun getNewRecruitCountForSynthesis(
        cityCode: String? = null,
        workTypeId: String? = null,
        continuousExposureCnt: Int? = null
    ) {
        // Sends the list session token when one exists, and otherwise the token from the previous
        // count poll.
        WorkListRepository.getFindWorkNewRecruitCountFromMix(
            cityCode,
            workTypeId,
            if (!sessDataFromSynthesis.isNullOrEmpty()) sessDataFromSynthesis else sessDataFromSynthesisCount,
            continuousExposureCnt = continuousExposureCnt
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Token, count and tip update only for a positive count. A zero or failed response
                // keeps the previous tip on screen.
                if (it.success() && it.data != null && it.data.count > 0) {
                    sessDataFromSynthesisCount = it.data.sess_data
                    _newRecruitCount = it.data.count
                    _mNewRecruitCountLiveData.value = it.data
                }
            }.add()
    }

    @SuppressLint("CheckResult")
    fun resetNewRecruitCountForSynthesis(cityCode: String? = null, workTypeId: String? = null) {
        // Sends the mixed-list token with is_reset = 1 and subscribes with no observer and no
        // add(), so the response is ignored.
        WorkListRepository.getFindWorkNewRecruitCountFromMix(
            cityCode,
            workTypeId,
            sessDataFromSynthesis,
            is_reset = 1
        ).subscribe()
    }

    /**
     * 最新排序下的新职位数量
     */
    fun getNewRecruitCountForNewest(
        cityCode: String? = null,
        workTypeId: String? = null,
        labelCode: String?
    ) {
        // Sends the current time in epoch seconds together with the create_time of the top newest
        // item taken from the last page-1 load.
        WorkListRepository.getFindWorkNewRecruitCountFromNewest(
            cityCode,
            workTypeId,
            labelCode,
            sessDataFromNewest,
            System.currentTimeMillis() / 1000,
            firstNewestWorkInfoCreateTime
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success() && it.data != null && it.data.count > 0) {
                    sessDataFromNewestCount = it.data.sess_data
                    _newRecruitCount = it.data.count
                    _mNewRecruitCountLiveData.value = it.data
                }
            }.add()
    }

    /**
     * 综合排序列表查询
     * @param cityCode String?
     * @param workTypeId String?
     * @param sort Int
     * @param labelCode String?
     * @param salaryFilterId Long?
     * @param isRefresh Boolean
     * @param isInitData Boolean
     * @param listData List<WorkListEntity>
     * @param isAutoRefresh Boolean
     * @param markTitle String
     * @param longitude String?
     * @param latitude String?
     * @param markAction String
     * @param recommend Boolean?
     */
    @SuppressLint("CheckResult")
    fun getWorkListDataForSynthesis(
        cityCode: String? = null,
        workTypeId: String? = null,
        sort: Int,
        labelCode: String? = null,
        salaryFilterId: Long?,
        isRefresh: Boolean = true,
        isAutoRefresh: Boolean = false,
        listData: List<WorkListEntity>,
        isInitData: Boolean = false,
        markTitle: String = "",
        longitude: String? = null,
        latitude: String? = null,
        markAction: String,
        recommend: Boolean?
    ) {
        //自动刷新时，若筛选条件未变且距上次请求不足10秒，则提前返回
        if (isAutoRefresh && isRefresh) {
            // Salary filter is not compared, so an auto refresh that changes only the salary
            // filter can still be skipped.
            var isRequirement =
                TextUtils.equals(lastSelectCityCode, cityCode) && TextUtils.equals(
                    lastSelectWorkTypeId,
                    workTypeId
                ) && TextUtils.equals(
                    lastSelectLabelCode,
                    labelCode
                )
            // For example, an auto refresh 6 s after a successful load with the same city, work
            // type and label closes the refresh animation, logs result 3 and sends no request.
            if (isRequirement && System.currentTimeMillis() - lastGetSynthesisTime < 10 * 1000) {
                _mCloseRefreshAnimation.value = Any()
                markRequestList(markAction, 3)
                return
            }

        }
        // Clearing both tokens makes the server start a new mixed session for page 1.
        if (isRefresh) {
            sessDataFromSynthesis = null
            sessDataFromSynthesisCount = null
        }
        lastSelectCityCode = cityCode
        lastSelectWorkTypeId = workTypeId
        lastSelectLabelCode = labelCode
        lastSelectSalaryFilterId = salaryFilterId
        // For example, a load-more on page 2 asks for page 3; if it fails, the counter drops back
        // to 2 so the next load-more asks for 3 again.
        if (isRefresh)
            _currentPageForSynthesis = 1
        else
            _currentPageForSynthesis++
        val requestPage = _currentPageForSynthesis
        var item = WorkListRepository.getFindJobListFromMix(
            cityCode,
            workTypeId,
            labelCode,
            salaryFilterId,
            _currentPageForSynthesis,
            sess_data = sessDataFromSynthesis,
            type = 1,
            longitude = longitude,
            latitude = latitude,
            recommend = recommend
        ).map {
            // Runs before observeOn, on the thread that emits the response. Empty or missing lists
            // pass through untouched.
            if (it.data != null && !it.data.list.isNullOrEmpty()) {
                markRecruitInfo(
                    it.data.list,
                    cityCode,
                    workTypeId,
                    sort,
                    isInitData,
                    requestPage,
                    markTitle
                )
                // From page 2 on, drops items already shown in listData, then tags each remaining
                // item with the page's sess_data and plan.
                val list = workListDeWeight(it.data.list, listData, requestPage)
                list.forEach { d ->
                    d.sessData = it.data.sess_data
                    d.plan = it.data.plan
                }
                // Swaps the response list for the filtered copy, so the subscriber publishes only
                // new items.
                it.data.list = ArrayList(list)
            }
            it
        }.observeOn(AndroidSchedulers.mainThread())
            .compose(
                BusinessErrTipsProcessTransformer<RespRoot<WorkListEntityResult>>(
                    this
                )
            )
            .compose(
                SystemExceptionTipsProcessTransformer<RespRoot<WorkListEntityResult>>(
                    this
                )
            )
        // The loading transformer is added only for the first load of a screen; refreshes and
        // load-more calls skip it.
        if (isInitData)
            item =
                item.compose(LoadingCountProcessTransformer<RespRoot<WorkListEntityResult>>(this))
        add(
            item.subscribe(
                { response ->
                    if (response.success() && response.data != null) {
                        lastGetSynthesisTime = System.currentTimeMillis()
                        sessDataFromSynthesis = response.data.sess_data
                        // Guide entries from this page are merged with those already shown when
                        // loading more.
                        var insertList =
                            response.data.guideList?.filterNotNull()
                                .orEmpty()
                        if (!isRefresh)
                            insertList =
                                _mWorkListSynthesisInsertLiveData.value.orEmpty() + insertList
                        // For example, shown positions [3, 8] plus new [8, 12, 0] become [3, 8,
                        // 12]. Position 0 is dropped, and distinctBy keeps the earlier entry for
                        // 8.
                        insertList = insertList.filter { (it.position ?: 0) > 0 }
                            .distinctBy { it.position }
                            .sortedBy { it.position }
                        // Inserts are set before the list so an observer reacting to the list can
                        // already read the matching inserts.
                        _mWorkListSynthesisInsertLiveData.value = insertList
                        _mWorkListSynthesisLiveData.value = response.data.list
                        // Result 1 is logged on success, 2 on failure or error, and 3 when the
                        // auto-refresh throttle skips the request.
                        markRequestList(markAction, 1)
                    } else {
                        // A null list tells observers the load failed. Page 1 is never
                        // decremented.
                        _mWorkListSynthesisLiveData.value = null
                        if (_currentPageForSynthesis > 1)
                            _currentPageForSynthesis--
                        markRequestList(markAction, 2)
                    }
                    //检测职位是否已下线
                    judgeWorkTypeOffline(response.code)
                },
                {
                    _mWorkListSynthesisLiveData.value = null
                    if (_currentPageForSynthesis > 1)
                        _currentPageForSynthesis--
                    markRequestList(markAction, 2)
                }
            )
        )
    }

    /** 判断职位是否下线
     * @see 错误码：1、501001 职位下线
     */
    private fun judgeWorkTypeOffline(code: Int) {
        // Only code 501001 is forwarded; other codes leave the LiveData unchanged.
        if (501001 == code) {
            _mWorkTypeOffline.value = code
        }
    }

    /** 数据去重：非首页时剔除已在列表中出现过的职位
     */
    private fun workListDeWeight(
        list: List<WorkListEntity>?,
        dataList: List<WorkListEntity>,
        page: Int
    ): List<WorkListEntity> {
        // Page 1, an empty current list or a null response list returns the response list as is,
        // or an empty list for null.
        return if (page == 1 || dataList.isEmpty() || list == null) {
            list.orEmpty()
        } else {
            // Only the last 2000 shown items are checked. With 2500 shown, a new item whose pid
            // matches one of the first 500 is kept.
            val pids = dataList.takeLast(MAX_TRAVERSE_COUNT)
                .mapNotNull { item -> item.work_info?.pid }
                .toHashSet()
            list.filter { !pids.contains(it.work_info?.pid) }
        }
    }

    companion object {
        /**
         * Caps how many shown items the pid-set de-duplication scans.
         */
        private const val MAX_TRAVERSE_COUNT = 2000
    }

    /** 有新数据后，找出原始数据中与新数据重复的部分
     * @param newList 最新数据
     * @param dataList 原始数据
     * @return 重复数据列表
     */
    @SuppressLint("CheckResult")
    fun getWorkListRepeatedDataForNewest(
        newList: List<WorkListEntity>?,
        dataList: List<WorkListEntity>?
    ): List<WorkListEntity> {
        // Returns nothing to remove if either list is null or empty.
        if (newList.isNullOrEmpty() || dataList.isNullOrEmpty()) {
            return emptyList()
        }
        val pids = newList.mapNotNull { item -> item.work_info?.pid }
            .toHashSet()
        // Scans only the first 2000 shown items, the top of the list, where newly posted
        // duplicates sit.
        return dataList.take(MAX_TRAVERSE_COUNT).filter { pids.contains(it.work_info?.pid) }
    }

    @SuppressLint("CheckResult")
    fun getWorkListDataForNewest(
        cityCode: String? = null,
        workTypeId: String? = null,
        labelCode: String? = null,
        salaryFilterId: Long?,
        isRefresh: Boolean = true,
        isInitData: Boolean = false,
        sort: Int = 0,
        markTitle: String = "",
        longitude: String? = null,
        latitude: String? = null,
        markAction: String,
        recommend: Boolean?
    ) {
        // A refresh restarts at page 1, records the session start time in seconds and drops the
        // old token. Unlike the mixed path, the count token is left alone.
        if (isRefresh) {
            _currentPageForNewest = 1
            getFirstPageNewestTime = System.currentTimeMillis() / 1000
            sessDataFromNewest = null
        } else
            _currentPageForNewest++
        lastNewestWorkTypeId = workTypeId
        lastNewestCityCode = cityCode
        lastNewestLabelCode = labelCode
        lastNewestSalaryFilterId = salaryFilterId
        var item = WorkListRepository.getFindJobListFromNewest(
            cityCode,
            workTypeId,
            labelCode,
            salaryFilterId,
            _currentPageForNewest,
            sess_data = sessDataFromNewest,
            first_page_newest_time = getFirstPageNewestTime,
            longitude = longitude,
            latitude = latitude,
            recommend = recommend
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).compose(BusinessErrTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
            .compose(SystemExceptionTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
        // As with the mixed list, the loading transformer is applied only for the first load.
        if (isInitData)
            item = item.compose(LoadingCountProcessTransformer(this))
        add(
            item.subscribe(
                { response ->
                    if (response.success() && response.data != null) {

                        // Only page 1 updates the top create_time that the newest count poll
                        // compares against.
                        if (_currentPageForNewest == 1) {
                            firstNewestWorkInfoCreateTime = response.data.list?.firstOrNull()?.work_info?.create_time
                        }

                        // Same merge rule as the mixed list: existing inserts are kept on
                        // load-more, positive positions only, first entry per position wins, and
                        // the result is sorted by position.
                        var insertList: List<DaltaToGuideWorkInfoDto> =
                            response.data.guideList?.filterNotNull().orEmpty()
                        if (!isRefresh)
                            insertList =
                                mWorkListNewestInsertLiveData.value.orEmpty() + insertList
                        insertList = insertList.filter { (it.position ?: 0) > 0 }
                            .distinctBy { it.position }
                            .sortedBy { it.position }
                        _mWorkListNewestInsertLiveData.value = insertList
                        sessDataFromNewest = response.data.sess_data
                        _mWorkListNewestLiveData.value = response.data.list
                        // Marking runs after publishing, with the current newest page as the
                        // index.
                        markRecruitInfo(
                            response.data.list,
                            cityCode,
                            workTypeId,
                            sort,
                            isInitData,
                            _currentPageForNewest,
                            markTitle
                        )
                        markRequestList(markAction, 1)
                    } else {
                        _mWorkListNewestLiveData.value = null
                        if (_currentPageForNewest > 1)
                            _currentPageForNewest--
                        markRequestList(markAction, 2)
                    }
                },
                {
                    _mWorkListNewestLiveData.value = null
                    if (_currentPageForNewest > 1)
                        _currentPageForNewest--
                    markRequestList(markAction, 2)
                }
            )
        )
    }

    @SuppressLint("CheckResult")
    fun getWorkListDataForNewest(
        cityCode: String? = null,
        workTypeId: String? = null,
        labelCode: String? = null,
        salaryFilterId: Long?,
        recommend: Boolean?
    ) {
        // Fetches page 1 of the newest list with the last count and token to get the newly posted
        // jobs. It publishes them on a separate LiveData, so the main newest list and its page
        // counter are not touched.
        val repository = WorkListRepository.getFindJobListFromNewest(
            cityCode,
            workTypeId,
            labelCode,
            salaryFilterId,
            1,
            newRecruitCount,
            sessDataFromNewest,
            1,
            System.currentTimeMillis() / 1000,
            firstNewestWorkInfoCreateTime,
            recommend = recommend
        ).observeOn(
            AndroidSchedulers.mainThread()
        )
            .compose(BusinessErrTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
            .compose(SystemExceptionTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
            .compose(LoadingCountProcessTransformer(this))
        add(
            repository.subscribe { response ->
                if (response.success() && response.data != null) {
                    val list = response.data.list
                    // An empty result changes nothing. Otherwise the top create_time moves to the
                    // newest item, so the next count poll counts from there.
                    if (!list.isNullOrEmpty()) {
                        _mNewRecruitWorkForNewestLiveData.value = list
                        firstNewestWorkInfoCreateTime = list.firstOrNull()?.work_info?.create_time
                    }
                }
            }
        )
    }


    @SuppressLint("CheckResult")
    fun getWorkListDataForNearby(
        workTypeId: String? = null,
        labelCode: String? = null,
        salaryFilterId: Long? = null,
        selectedNearbyCity: RxBusAddressBean?,
        isRefresh: Boolean = true,
        isInitData: Boolean = false,
        sort: Int = 0,
        markTitle: String = "",
        markAction: String,
        recommend: Boolean?
    ) {
        // With no address or the enable-location snippet, no request is sent. The page resets to 1
        // and a null list is posted.
        if (selectedNearbyCity == null || "开启定位" == selectedNearbyCity.snippet) {
            //未开启定位权限或"开启定位"
            _currentPageForNearby = 1
            _mWorkListNearbyLiveData.postValue(null)
            return
        }
        // The location-failed snippet only raises the fail flag; the page counter and list stay as
        // they are.
        if ("定位失败" == selectedNearbyCity.snippet) {
            _mNearbyLocationFailLiveData.postValue(true)
            return
        }
        if (isRefresh)
            _currentPageForNearby = 1
        else
            _currentPageForNearby++
        val city = if (!selectedNearbyCity.adCode.isNullOrEmpty()) {
            selectedNearbyCity.adCode
        } else {
            if (!selectedNearbyCity.cityCode.isNullOrEmpty()) {
                selectedNearbyCity.cityCode
            } else {
                selectedNearbyCity.provinceCode
            }
        }

        val longitude = selectedNearbyCity.longitude
        val latitude = selectedNearbyCity.latitude
        // The resolved location and filters are kept for getFindWorkInfoForRecord's nearby branch.
        lastNearbyWorkTypeId = workTypeId ?: null
        lastNearbyLabelCode = labelCode
        lastNearbySalaryFilterId = salaryFilterId
        lastLocationCity = city
        lastLongitude = longitude
        lastLatitude = latitude
        var item =
            WorkListRepository.getFindJobListFromNearby(
                workTypeId,
                city,
                longitude,
                latitude,
                labelCode,
                salaryFilterId,
                _currentPageForNearby,
                recommend = recommend
            ).map {
                // Tags every item with sess_data and plan. Unlike the mixed path, nearby pages are
                // not de-duplicated against the shown list.
                it.data?.let { data ->
                    data.list?.forEach { d ->
                        d.sessData = data.sess_data
                        d.plan = data.plan
                    }
                }
                it
            }.observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
                .compose(SystemExceptionTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
        if (isInitData)
            item =
                item.compose(LoadingCountProcessTransformer<RespRoot<WorkListEntityResult>>(this))
        add(
            item.subscribe(
                { response ->
                    if (response.success() && response.data != null) {
                        // Same insert merge rule as the other two lists.
                        var insertList: List<DaltaToGuideWorkInfoDto> =
                            response.data.guideList?.filterNotNull().orEmpty()
                        if (!isRefresh)
                            insertList =
                                _mWorkListNearbyInsertLiveData.value.orEmpty() + insertList
                        insertList = insertList.filter { (it.position ?: 0) > 0 }
                            .distinctBy { it.position }
                            .sortedBy { it.position }
                        _mWorkListNearbyInsertLiveData.value = insertList
                        _mWorkListNearbyLiveData.value = response.data.list
                        // Marks with the resolved location code rather than a user-selected city.
                        markRecruitInfo(
                            response.data.list,
                            city,
                            workTypeId,
                            sort,
                            isInitData,
                            _currentPageForNearby,
                            markTitle
                        )
                        markRequestList(markAction, 1)
                    } else {
                        _mWorkListNearbyLiveData.value = null
                        if (_currentPageForNearby > 1)
                            _currentPageForNearby--
                        markRequestList(markAction, 2)
                    }
                },
                {

                    _mWorkListNearbyLiveData.value = null
                    if (_currentPageForNearby > 1)
                        _currentPageForNearby--
                    markRequestList(markAction, 2)
                }
            )
        )
    }

    /**
     * True only when sortCode matches a mode and that mode's counter is 1; an unrecognised
     * sortCode gives false.
     */
    fun workListIsFirstPage(sortCode: Int): Boolean {
        return SortFilterRepo.isSynthesisFilter(sortCode) && _currentPageForSynthesis == 1
                || SortFilterRepo.isNewestFilter(sortCode) && _currentPageForNewest == 1
                || SortFilterRepo.isNearbyFilter(sortCode) && _currentPageForNearby == 1
    }

    fun getWorkListCurrentPage(sortCode: Int): Int {
        return when {
            // An unrecognised sort code falls back to the mixed counter.
            SortFilterRepo.isSynthesisFilter(sortCode) -> _currentPageForSynthesis
            SortFilterRepo.isNewestFilter(sortCode) -> _currentPageForNewest
            SortFilterRepo.isNearbyFilter(sortCode) -> _currentPageForNearby
            else -> _currentPageForSynthesis
        }
    }

    fun getStreamerConfig() {
        // Logged-out users get no request, so the LiveData keeps its previous value.
        if (!UserManager.isLogin()) return
        WorkListRepository.getStreamerConfig()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success() && it.data != null) {
                    _mStreamerConfigLiveData.value = it.data
                }
            }.add()
    }

    /**
     * 职位列表曝光埋点
     */
    internal fun markRecruitInfo(
        list: List<WorkListEntity>?,
        cityCodeString: String?,
        workTypeId: String?,
        sort: Int,
        isInit: Boolean,
        index: Int,
        markTitle: String = ""
    ) {
        // Builds the mark event from the item ids, the selected work id (an empty string when no
        // work type is given) and the city codes.
        val recruitInfoIds = ItemMarkUtils.initialize().getRecruitInfoIds(list)
        val selectWorkId = ItemMarkUtils.initialize().getSelectWorkId(workTypeId ?: "")
        var cityCodeList: List<String> = emptyList()
        try {
            if (!cityCodeString.isNullOrEmpty()) {
                // A comma-separated code string such as "110000,120000" becomes two entries; a
                // null or empty string gives an empty list.
                cityCodeList = cityCodeString.split(",")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The page number passed as index lets the event tell first-page exposure from later
        // pages.
        markEventSearchRecruitInfo(
            "/find/work",
            recruitInfoIds,
            markTitle,
            cityCodeList,
            selectWorkId,
            SortFilterRepo.getFindWorkMarkType(sort),
            isInit,
            index
        )
    }

    /**
     * 按当前排序方式取最新的一条职位
     */
    fun getFindWorkInfoForRecord(
        sortType: Int,
        recommend: Boolean?,
        callBack: (entity: WorkListEntity?) -> Unit
    ) {
        // Each branch requests page 1 with the filters remembered by that mode's last load and
        // passes the first item to callBack, or null on an unsuccessful response or an error. A
        // sort type that matches no mode never calls callBack.
        if (SortFilterRepo.isSynthesisFilter(sortType)) {
            WorkListRepository.getFindJobListFromMix(
                lastSelectCityCode,
                lastSelectWorkTypeId,
                lastSelectLabelCode,
                lastSelectSalaryFilterId,
                1,
                1,
                sessDataFromSynthesis,
                type = 1,
                is_new = 0,
                is_record = 1,
                recommend = recommend
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A successful response with an empty list also yields null.
                    callBack(if (it.success()) it.data?.list?.firstOrNull() else null)
                }, {
                    callBack(null)
                }).add()
        } else if (SortFilterRepo.isNearbyFilter(sortType)) {
            WorkListRepository.getFindJobListFromNearby(
                lastNearbyWorkTypeId,
                lastLocationCity,
                lastLongitude,
                lastLatitude,
                lastNearbyLabelCode,
                lastNearbySalaryFilterId,
                1,
                1,
                recommend = recommend
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callBack(if (it.success()) it.data?.list?.firstOrNull() else null)
                }, {
                    callBack(null)
                }).add()
        } else if (SortFilterRepo.isNewestFilter(sortType)) {
            // Unlike the list loads, this branch sends the current time as first_page_newest_time
            // and adds the loading and tip transformers.
            WorkListRepository.getFindJobListFromNewest(
                lastNewestCityCode,
                lastNewestWorkTypeId,
                lastNewestLabelCode,
                lastNewestSalaryFilterId,
                1,
                1,
                sessDataFromNewest,
                first_page_newest_time = System.currentTimeMillis() / 1000,
                create_time = firstNewestWorkInfoCreateTime,
                recommend = recommend
            ).observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
                .compose(SystemExceptionTipsProcessTransformer<RespRoot<WorkListEntityResult>>(this))
                .compose(LoadingCountProcessTransformer<RespRoot<WorkListEntityResult>>(this))
                .subscribe({
                    callBack(if (it.success()) it.data?.list?.firstOrNull() else null)
                }, {
                    callBack(null)
                }).add()
        }
    }

    /**
     * Clears all four tokens but not the page counters, so the next load should be a refresh.
     */
    fun resetSessData() {
        sessDataFromSynthesis = null
        sessDataFromSynthesisCount = null
        sessDataFromNewest = null
        sessDataFromNewestCount = null
    }

    fun clearLastGetSynthesisTime() {
        lastGetSynthesisTime = 0L
    }

    /**
     * The value is set for any successful response, including one with null data.
     */
    fun getPorcelainAreaConfig(entrance: String? = null, module: String? = null) {
        WorkListRepository.getPorcelainAreaConfig(entrance, module)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success()) {
                    _mPorcelainAreaConfigLiveData.value = it.data
                }
            }.add()
    }

    /**
     * 只保留当前身份可见或全部身份可见的配置
     */
    fun filterPorcelainAreaConfig(configList: List<PorcelainAreaConfigBean>?): List<PorcelainAreaConfigBean> {
        // showIdentity 0 means visible to every role. A null config list gives an empty list.
        val userRole = UserManager.getUserRole(1)
        return configList?.filter { userRole == it.showIdentity || it.showIdentity == 0 }.orEmpty()
    }

    fun filterKingKongConfig(configList: List<KingKongConfigBean>?): List<KingKongConfigBean> {
        val userRole = UserManager.getUserRole()
        // Logged-out users see every entry, without the role filter.
        if (!UserManager.isLogin()) {
            return configList.orEmpty()
        }
        return configList?.filter { it.showIdentity == userRole || it.showIdentity == 0 }.orEmpty()
    }

    fun checkFactorNewGift() {
        // The request is subscribed on IO and observed on main. Data is posted only when the
        // response succeeds with non-null data.
        checkFactorNewGift(3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showSystemError(this)
            .subscribe {
                if (it.success() && it.data != null) {
                    _mCheckFactorNewGiftLiveData.postValue(it.data)
                }
            }.add()
    }

    /**
     * 检查标签筛选是否可用
     */
    @SuppressLint("CheckResult")
    fun judgeShowSelectLabel(ids: String?) {
        // Logged-out users always get label filtering enabled, without a database check.
        if (!UserManager.isLogin()) {
            _mLabelFilterEnableLiveData.postValue(true)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // True if any comma-separated id has labels. Null ids give false, and an id that does
            // not parse is passed on as null.
            val hasLabel = ids?.split(",")?.any { mWorkTypeService.queryHasLabel(it.toLongOrNull()) } == true
            _mLabelFilterEnableLiveData.postValue(hasLabel)
        }
    }

    /**
     * 关闭\打开意见推荐
     */
    @SuppressLint("CheckResult")
    fun setShieldSwitch(pubRecommend: Int, isRecommendDialog: Boolean = false) {
        // `this` inside the subscribe lambda is the view model, which ShieldSwitchCallback
        // receives along with the dialog flag and the requested value.
        add(CommonRepository.setShieldSwitch(pubRecommend)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer<RespRoot<Any?>>(this))
            .compose(BusinessErrTipsProcessTransformer<RespRoot<Any?>>(this))
            .compose(SystemExceptionTipsProcessTransformer<RespRoot<Any?>>(this))
            .subscribe { respRoot ->
                // The dialog and the settings switch report through separate LiveData, so each
                // caller only reacts to its own change; the switch is kept for the dialog queue.
                @Suppress("UNCHECKED_CAST")
                ShieldSwitchCallback(isRecommendDialog, this, pubRecommend).invoke(respRoot as RespRoot<Any>)
            }
        )
    }

    /**
     * 获取猜你喜欢
     */
    @SuppressLint("CheckResult")
    fun getAIRecommendJobForInsert(
        clickedPid: Long?,
        clickedTime: Long?,
        dataList: List<WorkListEntity>
    ) {
        // Without both the clicked pid and its time there is nothing to base a recommendation on.
        if (clickedPid == null || clickedTime == null) {
            return
        }
        // At most one request per 5 s. The timer moves on each response, so a stream error does
        // not restart the window.
        if (System.currentTimeMillis() - lastGetAiRecommendTime <= 5000) {
            return
        }
        // Uses the mixed list's last city and work type, so it relies on a prior mixed load.
        WorkListRepository.getAIRecommendJobForInsert(
            cityCode = lastSelectCityCode,
            workTypeId = lastSelectWorkTypeId,
            intelligentPid = clickedPid,
            intelligentCreateTime = clickedTime
        ).observeOn(AndroidSchedulers.mainThread())
            .map {
                // 剔除列表中已存在的职位
                it.data?.let { data ->
                    data.list = data.list?.filter { entity ->
                        dataList.none { d -> d.work_info?.pid == entity.work_info?.pid }
                    }?.toMutableList()
                }
                it
            }
            .subscribe { response ->
                lastGetAiRecommendTime = System.currentTimeMillis()
                if (response.success() && response.data != null) {
                    _mAIRecommendLiveData.value = response.data.list
                }
            }
            .add()
    }

    /**
     * 语音识别模版内容
     */
    fun getVoiceRecognizerTemplateContent(
        cityDataList: List<CityDataBean>?,
        selectWorkTypeList: List<WorkTypeDto>?
    ): String {
        // Collects city codes and the non-empty work-type names for the voice prompt template.
        val cityList = cityDataList?.map { it.code }.orEmpty()
        val workTypeList = selectWorkTypeList?.filter { !it.name.isNullOrEmpty() }
            ?.mapNotNull { it.name }
            .orEmpty()
        return VoiceRecognizerDialogHelper.getTemplateContent(
            workTypeList, cityList
        )
    }

    /**
     * 处理语音识别结果随机填充工种与城市
     */
    fun handleRecognitionResultRandomData(resultBean: VoiceRecognizerResultBean) {
        //随机填充 3 个城市
        val randomCityData =
            VoiceRecognizerDialogHelper.getRecognitionResultRandomCityData(resultBean.cityList, 3)
        // Only id and name are copied from each recognised work type; other WorkTypeDto fields
        // keep their defaults.
        val workTypeList = arrayListOf<WorkTypeDto>().apply {
            resultBean.workTypeList?.forEach {
                this.add(WorkTypeDto().apply {
                    id = it.id
                    name = it.name
                })
            }
        }

        // Posted rather than set, so this can be called from a background thread.
        val data = VoiceRecognizeData(randomCityData, workTypeList)
        _mVoiceRecognizeLiveData.postValue(data)
    }

    // 不感兴趣弹框原因列表
    fun getUninterestedDialogReasonList(entity: WorkListEntity?) {
        // Returns at once without an entity, because the reasons are published paired with that
        // entity.
        if (entity == null) return
        WorkListRepository.getUninterestedDialogReasonList()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .exceptionSystemOrBusiness()
            .subscribe {
                if (it.success() && it.data != null) {
                    // A successful response without a list publishes nothing.
                    it.data.list?.let { list ->
                        _mUninterestedReasonLiveData.value = entity to list
                    }
                }
            }
            .add()
    }

    // 提交不感兴趣原因
    fun submitUninterestedReason(
        reason: UninterestedReasonBean,
        workTypeIdList: List<Int>,
        pid: Long
    ) {
        // A null or zero reason id is replaced by the single id 2.
        val dislikeRealIdList = if (reason.id != null && reason.id != 0) listOf(reason.id) else listOf(2)
        // A workTypeId of 0 sends null, so no work type is submitted as disliked.
        val dislikeWorkTypeIdList = if (reason.workTypeId == 0) null else listOf(reason.workTypeId)
        WorkListRepository.submitUninterestedReason(
                pid, dislikeRealIdList, dislikeWorkTypeIdList
        ).observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .exceptionSystemOrBusiness()
            .subscribe {
                // Publishes the pid only on success, so observers know which item to drop.
                if (it.success()) {
                    _mSubmitUninterestedReasonLiveData.value = pid
                }
            }
            .add()
    }

    // 检查是否需要展示职业实力完善引导
    fun checkCareerStrengthCompleteGuide(workTypeId: String?, forcibly: Boolean) {
        (workTypeId?.toLongOrNull())?.let {
            // A work type id that is not numeric skips the whole check. The result of
            // shouldShowGuide is returned to observers as the pair's first value.
            val needShow = CareerStrengthCompleteGuideManager.shouldShowGuide(it)
            // 没到展示频率
            if (!forcibly && needShow == 0) return
            // Unless forced, a zero result from shouldShowGuide stops here, and logged-out users
            // never query.
            if (!UserManager.isLogin()) return
            WorkListRepository.getNotCompleteCareerStrength(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessParamUnpackTransformer())
                .subscribe({ list ->
                    notCompleteCareerStrength = list
                    // An empty or null list posts null. Otherwise observers get the pair
                    // (needShow, list), and an error also posts null.
                    _careerStrengthCompleteLive.postValue(if (list.isNullOrEmpty()) null else (needShow to list))
                }, {
                    _careerStrengthCompleteLive.postValue(null)
                })
                .add()
        }
    }

    /**
     * 删除职位
     */
    fun removeItem(pid: Long?, flowType: Int) {
        // A null or non-positive pid is ignored.
        if (pid != null && pid > 0) {
            // Only the mixed and newest lists are filtered; nearby items and the insert lists stay
            // as they are. The whole filtered list is re-set, so observers receive every remaining
            // item.
            if (SortFilterRepo.isSynthesisFilter(flowType)) {
                val newList =
                    _mWorkListSynthesisLiveData.value?.filter { it.work_info?.pid != pid }
                _mWorkListSynthesisLiveData.value = newList
            } else if (SortFilterRepo.isNewestFilter(flowType)) {
                val newList =
                    _mWorkListNewestLiveData.value?.filter { it.work_info?.pid != pid }
                _mWorkListNewestLiveData.value = newList
            }
        }
    }

    internal fun markRequestList(action: String, result: Int) {
        // Sends a "result_refresh" event carrying the caller's action and the 1/2/3 result code.
        MeerkatElder.onEvent("result_refresh") { params ->
            params["action"] = action
            params["result"] = result
        }
    }

    /**
     * Internal so other code in the module can post to it. The public getter exposes the same
     * mutable object, so observers receive (needShow, missing strengths) or null.
     */
    internal val _careerStrengthCompleteLive =
        MutableLiveData<Pair<Int, List<CareerStrengthCompleteDto.CareerStrength>?>?>()
    private var notCompleteCareerStrength: List<CareerStrengthCompleteDto.CareerStrength>? = null
    val careerStrengthCompleteLive get() = _careerStrengthCompleteLive


    /** The count of new recruitments the notice last told (0 before any). */
    @JvmName("newRecruitCountValue")
    fun getNewRecruitCount(): Int = newRecruitCount
}
