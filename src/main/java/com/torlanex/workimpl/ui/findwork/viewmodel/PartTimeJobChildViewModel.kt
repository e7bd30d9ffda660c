/*
 * Drives three paged job lists for a find-work screen (synthesis, newest and nearby), each with
 * its own page counter, session token, result LiveData and LiveData of guide entries to insert at
 * list positions. The UI calls a get method with isRefresh true to restart at page 1, or false to
 * load the next page. The counter is bumped before the request and stepped back on failure, and
 * the response is posted to the matching LiveData on the main thread. Synthesis pages are
 * deduplicated by pid against the rows already shown, and repeated auto-refreshes within ten
 * seconds are skipped. Request outcomes go to markRequestList, and a separate flow builds an
 * optional part-time type-selection guide on an io thread.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.nativead.PartTimeSelectGuideBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.DaltaToGuideWorkInfoDto
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.util.mark.ItemMarkUtils
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.markEventSearchRecruitInfo
import com.jz.scaffold.extension.minus
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

class PartTimeJobChildViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    companion object {
        /**
         * Bounds the pid set built on each load-more, so deduplication cost stays fixed however
         * long the shown list grows.
         */
        private const val MAX_TRAVERSE_COUNT = 2000 //去重时候最大遍历数量
    }

    /**************************************************工作列表相关设置***************************************************************/
    //页数
    private val mWorkTypeService: WorkTypeService = WorkTypeService(application)
    /**
     * Page counters start at 1 and never drop below 1. They already hold the page of the request
     * in flight, because they are bumped before the call and only stepped back on failure.
     */
    private var _currentPageForSynthesis: Int = 1
    val currentPageForSynthesis
        get() = _currentPageForSynthesis

    /**
     * True only when the counter for the list matching sortCode is 1. A sortCode that matches none
     * of the three filters yields false.
     */
    fun workListIsFirstPage(sortCode: Int) = (
            (SortFilterRepo.isSynthesisFilter(sortCode) && _currentPageForSynthesis == 1)
                    || (SortFilterRepo.isNewestFilter(sortCode) && _currentPageForNewest == 1)
                    || (SortFilterRepo.isNearbyFilter(sortCode) && _currentPageForNearby == 1)
            )

    private var _currentPageForNewest: Int = 1
    val currentPageForNewest
        get() = _currentPageForNewest


    /**
     * Set from the first row of newest page 1 each time that page loads successfully.
     */
    private var firstNewestWorkInfoCreateTime: Long? = null
    private var _currentPageForNearby: Int = 1
    val currentPageForNearby
        get() = _currentPageForNearby


    /**
     * A null value posted to any of the three list LiveData means the load failed or was rejected,
     * not that the page was empty.
     */
    private val _mWorkListSynthesisLiveData = MutableLiveData<List<WorkListEntity>>()
    val mWorkListSynthesisLiveData: LiveData<List<WorkListEntity>> = _mWorkListSynthesisLiveData

    /**
     * Holds all guide entries gathered so far in the current synthesis session, filtered to
     * positive positions, one per position and sorted ascending.
     */
    private val _mWorkListSynthesisInsertLiveData = MutableLiveData<List<DaltaToGuideWorkInfoDto>>()
    val mWorkListSynthesisInsertLiveData: LiveData<List<DaltaToGuideWorkInfoDto>> = _mWorkListSynthesisInsertLiveData

    private var sessDataFromSynthesis: String? = null
    private val _mWorkListNewestLiveData = MutableLiveData<List<WorkListEntity>>()
    val mWorkListNewestLiveData: LiveData<List<WorkListEntity>> = _mWorkListNewestLiveData

    //最新插入信息
    private val _mWorkListNewestInsertLiveData = MutableLiveData<List<DaltaToGuideWorkInfoDto>>()
    val mWorkListNewestInsertLiveData: LiveData<List<DaltaToGuideWorkInfoDto>> = _mWorkListNewestInsertLiveData

    private val _mWorkListNearbyLiveData = MutableLiveData<List<WorkListEntity>>()
    val mWorkListNearbyLiveData: LiveData<List<WorkListEntity>> = _mWorkListNearbyLiveData

    //附近插入信息
    private val _mWorkListNearbyInsertLiveData = MutableLiveData<List<DaltaToGuideWorkInfoDto>>()
    val mWorkListNearbyInsertLiveData: LiveData<List<DaltaToGuideWorkInfoDto>> = _mWorkListNearbyInsertLiveData

    private val _mNearbyLocationFailLiveData = MutableLiveData<Boolean>()
    val mNearbyLocationFailLiveData: LiveData<Boolean> = _mNearbyLocationFailLiveData

    /**
     * Each emission is a new Any, so observers see a change even when nothing else does. It is
     * posted only when an auto-refresh is skipped.
     */
    private val _mCloseRefreshAnimation = MutableLiveData<Any>()
    val mCloseRefreshAnimation: LiveData<Any> = _mCloseRefreshAnimation

    /**
     * Receives the response code only when it equals 501001, and only from synthesis loads.
     */
    private val _mWorkTypeOffline = MutableLiveData<Int>()
    val mWorkTypeOffline: LiveData<Int> = _mWorkTypeOffline

    /**
     * lastSelect* are compared against the next synthesis call to decide whether an auto-refresh
     * repeats the previous query.
     */
    private var lastSelectCityCode: String? = null
    private var lastSelectWorkTypeId: String? = null
    private var lastSelectLabelCode: String? = null
    private var lastNewestCityCode: String? = null
    private var lastNewestWorkTypeId: String? = null
    private var lastNewestLabelCode: String? = null
    private var lastNearbyWorkTypeId: String? = null
    private var lastNearbyLabelCode: String? = null
    private var lastNearbySalaryFilterId: Long? = null
    private var lastLocationCity: String? = null
    private var lastLongitude: Double? = null
    private var lastLatitude: Double? = null
    /**
     * Epoch millis of the last successful synthesis load. It stays 0 until then, so the first
     * auto-refresh is never throttled.
     */
    private var lastGetSynthesisTime: Long = 0L

    /**
     * Carries the list position paired with the guide content, or null to hide the guide.
     */
    private val _partTimeSelectGuideLive = MutableLiveData<Pair<Int, PartTimeSelectGuideBean>?>()
    val partTimeSelectGuideLive = _partTimeSelectGuideLive

    fun getWorkListDataForSynthesis(
        cityCode: String? = null,
        workTypeId: String? = null,
        sort: Int,
        labelCode: String? = null,
        salaryFilterId:Long?,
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
        // Skips only an auto-refresh that repeats the last city, work type and label within 10
        // seconds of the last success. Salary, coordinates and recommend are not compared.
        // Example: last success at 100000 ms and an auto-refresh at 105000 ms gives 5000 < 10000,
        // so the call returns early.
        if (isAutoRefresh && isRefresh
            && TextUtils.equals(lastSelectCityCode, cityCode)
            && TextUtils.equals(lastSelectWorkTypeId, workTypeId)
            && TextUtils.equals(lastSelectLabelCode, labelCode)
            && System.currentTimeMillis() - lastGetSynthesisTime < 10 * 1000 //十秒内自动刷新不执行
        ) {
            _mCloseRefreshAnimation.value = Any()
            // Result 3 marks the skipped request. The page counter is left untouched.
            markRequestList(markAction, 3) //未累计页码
            return
        }

        if (isRefresh) {
            // A refresh drops the server session token, so page 1 is requested without sess_data
            // and starts a new session.
            sessDataFromSynthesis = null
            sessDataFromSynthesisCount = null
        }
        lastSelectCityCode = cityCode
        lastSelectWorkTypeId = workTypeId
        lastSelectLabelCode = labelCode
        if (isRefresh) {
            _currentPageForSynthesis = 1
        } else {
            // Load-more increments first. If the request then fails, the decrement further down
            // restores the old value, so the same page is retried next time.
            _currentPageForSynthesis++
        }
        // Snapshot of the page for this request. The map step must not read the counter, because a
        // later call may have changed it by then.
        val requestPage = _currentPageForSynthesis
        add(WorkListRepository.getFindJobListFromMix(
            city_code = cityCode,
            work_type_id = workTypeId,
            label_code = labelCode,
            salary_filter = salaryFilterId,
            page = _currentPageForSynthesis,
            sess_data = sessDataFromSynthesis,
            act = 8,
            longitude = longitude,
            latitude = latitude,
            is_latest_recommend_account = recommend,
        ).map {
            // This runs in map, before observeOn, so dedup and tagging run off the main thread.
            // They use the page captured on the main thread when this request was made.
            if (it.data != null && !it.data.list.isNullOrEmpty()) {
                markRecruitInfo(it.data.list, cityCode, workTypeId, sort, isInitData, requestPage, markTitle)
                // Drops rows whose pid is already in listData. On page 1 the server list is kept
                // as is.
                val list = workListDeWeight(it.data.list, listData, requestPage)
                list.forEach { item ->
                    item.sessData = it.data.sess_data
                    // Every row is stamped with the response's session token and plan.
                    item.plan = it.data.plan
                }
                it.data.list = list.toMutableList()
            }
            it
        }.observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .compose(SystemExceptionTipsProcessTransformer(this))
                .let { if (isInitData) it.compose(LoadingCountProcessTransformer(this@PartTimeJobChildViewModel)) else it }
                .subscribe({
                    // Only here is the throttle time updated and the session token advanced. A
                    // failed load leaves both as they were, so it neither throttles nor moves the
                    // session.
                    if (it.success() && null != it.data) {
                        lastGetSynthesisTime = System.currentTimeMillis()
                        sessDataFromSynthesis = it.data.sess_data
                        // Refresh starts the guide list empty, while load-more appends new entries
                        // to those already held. distinctBy keeps the first entry per position, so
                        // a held entry wins over a new one. Example: held [5] plus new [5', 0, 12]
                        // yields [5, 12], because 5' is a duplicate and 0 is not positive.
                        val guideData = (if (isRefresh) listOf() else _mWorkListSynthesisInsertLiveData.value.orEmpty()) + it.data.guideList.orEmpty().filterNotNull()
                        _mWorkListSynthesisInsertLiveData.value = guideData.filter {
                            (it.position ?: 0) > 0
                        }.distinctBy(DaltaToGuideWorkInfoDto::position).sortedBy {
                            it.position ?: -1
                        }
                        _mWorkListSynthesisLiveData.value = it.data.list

                        markRequestList(markAction, 1)
                    } else {
                        // Posting null tells the observer that this load produced nothing usable.
                        _mWorkListSynthesisLiveData.value = null
                        // Page 1 is never decremented, so a failed refresh leaves the counter at
                        // 1. A failed page 3 goes back to 2.
                        if (_currentPageForSynthesis > 1) {
                            _currentPageForSynthesis--
                        }
                        markRequestList(markAction, 2)
                    }
                    // Runs for both successful and unsuccessful responses, but not for thrown
                    // errors, which go to the error lambda below.
                    judgeWorkTypeOffline(it.code)
                }) {
                    // Error path for exceptions from the stream. It rolls back the page the same
                    // way as a failed response.
                    _mWorkListSynthesisLiveData.value = null
                    if (_currentPageForSynthesis > 1) {
                        _currentPageForSynthesis--
                    }
                    markRequestList(markAction, 2)
                })
    }


    private var sessDataFromSynthesisCount: String? = null

    //最新
    fun getWorkListDataForNewest(cityCode: String? = null, workTypeId: String? = null, labelCode: String? = null, salaryFilterId:Long?, isRefresh: Boolean = true, isInitData: Boolean = false, sort: Int = 0, markTitle: String = "", longitude: String? = null, latitude: String? = null, markAction: String, recommend: Boolean?) {
        if (isRefresh) {
            _currentPageForNewest = 1
            // Seconds since epoch, captured once per refresh. It is sent as
            // work_top_sess_create_time on every page of that session, so all pages share one
            // anchor.
            getFirstPageNewestTime = System.currentTimeMillis() / 1000
            sessDataFromNewest = null
        } else {
            _currentPageForNewest++
        }
        // Newest loads record their filters but never throttle. Each call always issues a request.
        lastNewestWorkTypeId = workTypeId
        lastNewestCityCode = cityCode
        lastNewestLabelCode = labelCode

        add(WorkListRepository.getFindJobListFromNewest(
            city_code = cityCode,
            work_type_id = workTypeId,
            label_code = labelCode,
            salary_filter = salaryFilterId,
            page = _currentPageForNewest,
            sess_data = sessDataFromNewest,
            work_top_sess_create_time = getFirstPageNewestTime,
            longitude = longitude,
            latitude = latitude,
            is_latest_recommend_account = recommend,
            source_type = 6
        )
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .compose(SystemExceptionTipsProcessTransformer(this))
                .let { if (isInitData) it.compose(LoadingCountProcessTransformer(this@PartTimeJobChildViewModel)) else it }
                .subscribe({
                    if (it.success() && null != it.data) {
                        // Reads the counter at response time. Page 1 only ever comes from a
                        // refresh here.
                        if (_currentPageForNewest == 1) {
                            firstNewestWorkInfoCreateTime = it.data.list?.firstOrNull()?.work_info?.create_time
                        }

                        // Same merge rule as the synthesis guide list: reset on refresh, first
                        // entry per positive position kept, sorted ascending.
                        val guideData = (if (isRefresh) listOf() else mWorkListNewestInsertLiveData.value.orEmpty()) + it.data.guideList.orEmpty().filterNotNull()
                        _mWorkListNewestInsertLiveData.value = guideData.filter {
                            (it.position ?: 0) > 0
                        }.distinctBy(DaltaToGuideWorkInfoDto::position).sortedBy {
                            it.position ?: -1
                        }
                        sessDataFromNewest = it.data.sess_data
                        _mWorkListNewestLiveData.value = it.data.list

                        // Unlike synthesis, marking happens on the main thread after posting. It
                        // uses the counter at response time, and no pid deduplication is applied
                        // to newest pages.
                        markRecruitInfo(it.data.list, cityCode, workTypeId, sort, isInitData, _currentPageForNewest, markTitle)
                        markRequestList(markAction, 1)
                    } else {
                        _mWorkListNewestLiveData.value = null
                        if (_currentPageForNewest > 1) {
                            _currentPageForNewest--
                        }
                        markRequestList(markAction, 2)
                    }
                }) {
                    _mWorkListNewestLiveData.value = null
                    if (_currentPageForNewest > 1) {
                        _currentPageForNewest--
                    }
                    markRequestList(markAction, 2)
                })
    }

    /**
     * Stays 0 until the first newest refresh, so a load-more before any refresh sends 0.
     */
    private var getFirstPageNewestTime: Long = 0L
    private var sessDataFromNewest: String? = null
    //附近
    fun getWorkListDataForNearby(workTypeId: String? = null, labelCode: String? = null, salaryFilterId:Long?, selectedNearbyCity: RxBusAddressBean?, isRefresh: Boolean = true, isInitData: Boolean = false, sort: Int = 0, markTitle: String = "", markAction: String, recommend: Boolean?) {
        // No location yet, or the "开启定位" placeholder, clears the nearby list and resets the page
        // without a request. postValue delivers the null asynchronously, and nothing is marked.
        if (null == selectedNearbyCity || "开启定位" == selectedNearbyCity.snippet) {
            _currentPageForNearby = 1
            _mWorkListNearbyLiveData.postValue(null)
            return
        } else if ("定位失败" == selectedNearbyCity.snippet) {
            _mNearbyLocationFailLiveData.postValue(true)
            return
        }
        if (isRefresh) {
            _currentPageForNearby = 1
        } else {
            _currentPageForNearby++
        }
        // The request city falls back from adCode to cityCode to provinceCode. Example: adCode ""
        // and cityCode null use provinceCode.
        var locationCity: String? = selectedNearbyCity.adCode
        if (locationCity.isNullOrEmpty()) {
            locationCity = selectedNearbyCity.cityCode
            if (locationCity.isNullOrEmpty())
                locationCity = selectedNearbyCity.provinceCode
        }
        val longitude = selectedNearbyCity.longitude
        val latitude = selectedNearbyCity.latitude
        lastNearbyWorkTypeId = workTypeId
        lastNearbyLabelCode = labelCode
        lastNearbySalaryFilterId = salaryFilterId
        lastLocationCity = locationCity
        lastLongitude = longitude
        lastLatitude = latitude
        add(WorkListRepository.getFindJobListFromNearby(
            work_type_id = workTypeId, city_code = locationCity, longitude = longitude, latitude = latitude, label_code = labelCode, salary_filter = salaryFilterId, page = _currentPageForNearby, source_type = 6,
            is_latest_recommend_account = recommend
        ).map {
            // Rows are tagged nearbyInfo only on success, off the main thread before observeOn, so
            // observers receive them already tagged.
            if (it.success()) {
                it.data?.list?.forEach { entity -> entity.nearbyInfo = true }
            }
            it
        }.observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .compose(SystemExceptionTipsProcessTransformer(this))
                .let { if (isInitData) it.compose(LoadingCountProcessTransformer(this@PartTimeJobChildViewModel)) else it }
                .subscribe({
                    if (it.success() && null != it.data) {
                        val guideData = (if (isRefresh) listOf() else mWorkListNearbyInsertLiveData.value.orEmpty()) + it.data.guideList.orEmpty().filterNotNull()
                        _mWorkListNearbyInsertLiveData.value = guideData.filter {
                            (it.position ?: 0) > 0
                        }.distinctBy(DaltaToGuideWorkInfoDto::position).sortedBy {
                            it.position ?: -1
                        }
                        _mWorkListNearbyLiveData.value = it.data.list

                        // Marks with the resolved locationCity rather than any city argument,
                        // since nearby calls take none.
                        markRecruitInfo(it.data.list, locationCity, workTypeId, sort, isInitData, _currentPageForNearby, markTitle)
                        markRequestList(markAction, 1)
                    } else {
                        _mWorkListNearbyLiveData.value = null
                        if (_currentPageForNearby > 1) {
                            _currentPageForNearby--
                        }
                        markRequestList(markAction, 2)
                    }
                }) {
                    _mWorkListNearbyLiveData.value = null
                    if (_currentPageForNearby > 1) {
                        _currentPageForNearby--
                    }
                    markRequestList(markAction, 2)
                }
        )
    }

    //判断数据类型是否下线 501001
    private fun judgeWorkTypeOffline(code: Int) {
        // The code is forwarded as the LiveData value. Any other code leaves the LiveData
        // untouched.
        if (501001 == code) {
            _mWorkTypeOffline.value = code
        }
    }


    //去除数组中id相同的数据
    private fun workListDeWeight(newList: List<WorkListEntity>?, dataList: List<WorkListEntity>, page: Int): List<WorkListEntity> {
        // Returns newList unchanged on page 1 or when nothing is shown yet. A null newList becomes
        // an empty list.
        if (page == 1 || dataList.isEmpty() || newList == null) return newList ?: listOf()
        val lastDatas = when {
            // Only the last 2000 shown rows are compared. With 2500 shown rows, rows 0 to 499 are
            // ignored, so a repeat of one of them would survive. Rows without a pid add nothing to
            // the set.
            dataList.size > MAX_TRAVERSE_COUNT -> dataList.takeLast(MAX_TRAVERSE_COUNT)
            else -> dataList
        }.mapNotNull { it.work_info?.pid }.toSet()
        // A new row with a null pid is never matched, so it is kept. Duplicates within newList
        // itself are not removed.
        return newList.filter {
            !lastDatas.contains(it.work_info?.pid)
        }
    }

    /******************************************************************************************************************************/
    fun getWorkListCurrentPage(sortCode: Int): Int = when {
        // Checked in the same order as workListIsFirstPage. An unmatched sortCode falls back to
        // the synthesis counter.
        SortFilterRepo.isSynthesisFilter(sortCode) -> _currentPageForSynthesis
        SortFilterRepo.isNewestFilter(sortCode) -> _currentPageForNewest
        SortFilterRepo.isNearbyFilter(sortCode) -> _currentPageForNearby
        else -> _currentPageForSynthesis
    }

    private fun markRecruitInfo(
        list: List<WorkListEntity>?,
        cityCodeString: String?,
        workTypeId: String?,
        sort: Int,
        isInit: Boolean,
        index: Int,
        markTitle: String = ""
    ) {
        // A null workTypeId is passed as an empty string to getSelectWorkId.
        val ids = ItemMarkUtils.initialize().getRecruitInfoIds(list)
        val selectWorkId = ItemMarkUtils.initialize().getSelectWorkId(workTypeId ?: "")
        var cityCodeList: List<String> = listOf()
        try {
            if (!cityCodeString.isNullOrEmpty()) {
                // cityCodeString may hold several comma-separated codes. Example: "a,b" becomes
                // ["a", "b"], and a null or empty value leaves the list empty.
                cityCodeList = cityCodeString.split(",")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // index is the page number the caller passes in, and sort is mapped to the tracking type
        // through SortFilterRepo.
        markEventSearchRecruitInfo("/find/work", ids, markTitle, cityCodeList, selectWorkId, SortFilterRepo.getFindWorkMarkType(sort), isInit, index)
    }

    /**
     * Makes the next synthesis and newest requests go out without a session token. Nearby requests
     * carry none.
     */
    fun resetSessData() {
        sessDataFromSynthesis = null
        sessDataFromSynthesisCount = null
        sessDataFromNewest = null
        sessDataFromNewestCount = null
    }

    fun clearLastGetSynthesisTime(){
        // With 0, the elapsed time is always far above 10 s, so the next auto-refresh is never
        // skipped.
        lastGetSynthesisTime = 0L
    }

    fun checkPartTimeSelectGuide() {
        val todayCal = Calendar.getInstance()
        val lastCloseShowCal = Calendar.getInstance().also { it.timeInMillis = SPCompatUtils.readLastClosePartTimeSelectGuideTimestamp() }
        val diff = todayCal.minus(lastCloseShowCal)
        // Hides the guide when minus between now and the stored last-close timestamp is not
        // positive.
        if (diff <= 0) {
            _partTimeSelectGuideLive.postValue(null)
            return
        }
        val showGuidePos = SetupConfigManager.partTimeSelectGuidePosition
        // A negative configured position hides the guide.
        if (showGuidePos < 0) {
            _partTimeSelectGuideLive.postValue(null)
            return
        }
        val observable = Observable.fromCallable {
            // Builds five random part-time work types, then appends a "更多选项" entry with null ids,
            // so the extra option always comes last.
            val options = mWorkTypeService
                    .randomPartTimeWork(5)
                    .map { WorkTypeDto.create(it) }
                    .let {
                        val more = WorkTypeDto(null, null, typeName = "更多选项")
                        it + more
                    }
            val guideBean = PartTimeSelectGuideBean().also {
                it.options.addAll(options)
            }
            showGuidePos to guideBean
        }.subscribeOn(Schedulers.io())
        val disp = observable.subscribe({
            _partTimeSelectGuideLive.postValue(it)
        }, {
            // Any error while building options hides the guide instead of surfacing the failure.
            _partTimeSelectGuideLive.postValue(null)
        })
        // Registered via add, like the list requests above.
        add(disp)
    }

    fun clearPartTimeSelectGuide() {
        _partTimeSelectGuideLive.postValue(null)
    }

    //result 1:加载成功  2:加载失败
    private fun markRequestList(action: String?, result: Int) {
        MeerkatElder.onEvent("result_refresh") {
            // A null action is sent as an empty string, so the event always carries both keys.
            it["action"] = action ?: ""
            it["result"] = result
        }
    }

    private var sessDataFromNewestCount: String? = null
}
