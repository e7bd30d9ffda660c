/*
 * Builds and shares the state of the find-work home screen. It turns the worker card from
 * WorkRelatedRepository, saved selections from SPCompatUtils, GPS or network location and hot work
 * types into a city and work-type filter, published through mWorkFilterLiveData. Most other
 * methods store a value and push it to a LiveData, so views sharing this view model can react to
 * tab, city, sort, label and selector events. mLastSelectWorkTypeList records the chosen work-type
 * tabs. Counters in DataStoreProxy limit how often the king-kong config is requested, and every
 * subscription added here is passed to add for the base class to hold.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.WorkUserInfo
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.bean.worklist.WorkFilterData
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.findwork.view.CountDownTimerStatus
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.torlanex.workimpl.util.WorkStoreTools
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.bean.socketmsg.FindWorkInfo
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FindWorkHomeViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    //工作身份
    var _mWorkUserInfo: WorkUserInfo? = null
    /**
     * Read-only view of the last fetched card; null until a card fetch succeeds, so
     * isProjectExperiences and isHaveCard both report false before then.
     */
    val mWorkUserInfo: WorkUserInfo?
        get() = _mWorkUserInfo

    //工作端城市工种筛选条件
    var cityDataList: List<CityDataBean>? = null

    /**
     * Written with postValue because setFilterData and the hot-type request run inside Rx
     * callbacks, which may not be on the main thread.
     */
    internal val _mWorkFilterLiveData = MutableLiveData<WorkFilterData>()

    //获取热门工种的次数
    private var getHotWorkTypeCount = 0
    /**
     * Set by saveKingKongShowCount and reset by getJobKingKongConfig, so the stored show count
     * rises by at most one per config load.
     */
    private var isSaveKingKongShowCount = false

    val mWorkFilterLiveData: LiveData<WorkFilterData>
        get() = _mWorkFilterLiveData

    private val _mHotWorkTypeLiveData = MutableLiveData<WorkTypeDto>()
    val mHotWorkTypeLiveData: LiveData<WorkTypeDto>
        get() = _mHotWorkTypeLiveData

    private val _mAddTabItemLiveData = MutableLiveData<Pair<Int, WorkTypeDto>>()
    val mAddTabItemLiveData: LiveData<Pair<Int, WorkTypeDto>>
        get() = _mAddTabItemLiveData

    private val _mAddTabItemListLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mAddTabItemListLiveData: LiveData<List<WorkTypeDto>>
        get() = _mAddTabItemListLiveData

    private val workTypeRepository by lazy { WorkTypeRepository() }

    private val _mSelectedCityDataLiveData = MutableLiveData<List<CityDataBean>>()
    val mSelectedCityDataLiveData: LiveData<List<CityDataBean>>
        get() = _mSelectedCityDataLiveData

    private val _mNearbyCityDataLiveData = MutableLiveData<RxBusAddressBean>()
    val mNearbyCityDataLiveData: LiveData<RxBusAddressBean>
        get() = _mNearbyCityDataLiveData
    private val _mSelectedSortFilterLiveData = MutableLiveData<SortFilterBean>()
    val mSelectedSortFilterLiveData: LiveData<SortFilterBean>
        get() = _mSelectedSortFilterLiveData
    private val _mSelectedLabelFilterLiveData = MutableLiveData<List<WorkLabelsBean>>()
    val mSelectedLabelFilterLiveData: LiveData<List<WorkLabelsBean>>
        get() = _mSelectedLabelFilterLiveData
    private val _mWorkTypeSelectorPageLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mWorkTypeSelectorPageLiveData: LiveData<List<WorkTypeDto>>
        get() = _mWorkTypeSelectorPageLiveData
    private val _mComplementWorkTypeSelectorPageLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mComplementWorkTypeSelectorPageLiveData: LiveData<List<WorkTypeDto>>
        get() = _mComplementWorkTypeSelectorPageLiveData
    private val _mUpdateWorkTypeTabLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mUpdateWorkTypeTabLiveData: LiveData<List<WorkTypeDto>>
        get() = _mUpdateWorkTypeTabLiveData
    /**
     * Order is the tab order: addTabItem derives tab indexes from positions in this list, and it
     * is joined into mLastSelectWorkTypeCode.
     */
    val mLastSelectWorkTypeList = mutableListOf<WorkTypeDto>()

    /** The chosen work types' ids joined with "," (as the list pages read it). */
    @get:JvmName("lastSelectWorkTypeCodeValue")
    val mLastSelectWorkTypeCode: String get() = getMLastSelectWorkTypeCode()
    /**
     * Carries the index of a tab whose work info is wanted; postWorkTypeTabWorkInfo feeds the
     * paired _mWorkTypeTabWorkInfo.
     */
    private val _mGetWorkTypeTabWorkInfo = MutableLiveData<Int>()
    val mGetWorkTypeTabWorkInfo: LiveData<Int>
        get() = _mGetWorkTypeTabWorkInfo
    private val _mWorkTypeTabWorkInfo = MutableLiveData<WorkListEntity>()
    val mWorkTypeTabWorkInfo: LiveData<WorkListEntity>
        get() = _mWorkTypeTabWorkInfo
    private val _mChangeIntegralTaskStatus = MutableLiveData<CountDownTimerStatus>()
    val mChangeIntegralTaskStatus: LiveData<CountDownTimerStatus>
        get() = _mChangeIntegralTaskStatus
    private val _mWorkTypeOffline = MutableLiveData<Long>()
    val mWorkTypeOffline: LiveData<Long>
        get() = _mWorkTypeOffline
    /**
     * Emitted with a new Any() on every call, so each call is a distinct one-shot signal rather
     * than state.
     */
    private val _mRemoveRecTipViewLiveData = MutableLiveData<Any>()
    val mRemoveRecTipViewLiveData: LiveData<Any>
        get() = _mRemoveRecTipViewLiveData
    private val _mSlideForBrowseRecruitTipsTimer = MutableLiveData<Any>()
    val mSlideForBrowseRecruitTipsTimer: LiveData<Any>
        get() = _mSlideForBrowseRecruitTipsTimer
    private val _mKingKongConfigLiveData = MutableLiveData<List<KingKongConfigBean>>()
    val mKingKongConfigLiveData: LiveData<List<KingKongConfigBean>>
        get() = _mKingKongConfigLiveData
    private val _mShowResumeRedDotLiveData = MutableLiveData<Int>()
    val mShowResumeRedDotLiveData: LiveData<Int>
        get() = _mShowResumeRedDotLiveData

    private val _mRefreshCurrentDataLiveData = MutableLiveData<Int>()
    val mRefreshCurrentDataLiveData: LiveData<Int>
        get() = _mRefreshCurrentDataLiveData

    // 外部传递来的找活相关信息
    var sortFilterBean: SortFilterBean? = null
    var labelList: List<WorkLabelsBean>? = null
    var nearbyCityData: RxBusAddressBean? = null
    var findPushState: Boolean = true

    /**
     * False when no card is loaded or the card has no project experiences.
     */
    val isProjectExperiences: Boolean
        get() {
            return mWorkUserInfo?.project_experiences?.isNotEmpty() == true
        }

    /**
     * Passes no saved lists to setFilterData, so cities come from the card's first expected city
     * or the device location and work types from the card or a hot type; refreshCity clears
     * cityDataList first. Failures are swallowed by the empty error handler.
     */
    fun getMyWorkerCardInfoForPublishCard(refreshCity: Boolean = true) {
        if (UserManager.isLogin()) {
            val disposable =
                WorkRelatedRepository.getMyInfoAndLastJobInfo().subscribe({ respRoot ->
                    if (respRoot.success()) {
                        respRoot.data?.let { workerForMeRepo ->
                            if (refreshCity) {
                                cityDataList = null
                            }
                            setFilterData(
                                isFromCardChange = true,
                                userInfo = workerForMeRepo.userInfo
                            )
                            this._mWorkUserInfo = workerForMeRepo.userInfo

                        }
                    }

                }, { })
            add(disposable)
        }
    }

    /**
     * Refreshes only the stored card and emits nothing, so just isHaveCard, isProjectExperiences
     * and updateCardWorkType see the new data.
     */
    fun getMyWorkerCardInfoForResumeRedDot() {
        if (UserManager.isLogin()) {

            val disposable =
                WorkRelatedRepository.getMyInfoAndLastJobInfo().subscribe({ respRoot ->
                    if (respRoot.success()) {
                        respRoot.data?.let { workerForMeRepo ->
                            this._mWorkUserInfo = workerForMeRepo.userInfo

                        }
                    }

                }, { })
            add(disposable)
        }
    }


    /**
     * 获取名片信息并生成城市、工种筛选条件
     */
    fun getMyWorkerCardInfo() {

        // Reset before the rebuild so later code does not keep cities from an earlier filter.
        cityDataList = null
        // Saved selections win in setFilterData; a null read becomes an empty list, which routes
        // setFilterData to the card and location fallbacks.
        var filterCityList = SPCompatUtils.getFindWorkSelectedCity() ?: listOf<CityDataBean>()

        var filterWorkTypeList = SPCompatUtils.getFindWorkFilterWorkType() ?: listOf()
        // Competitive work-type suggestions are only checked for logged-in users whose role is 1.
        if (UserManager.isLogin() && UserManager.getUserRole() == 1) {
            checkIfShowCompetitiveWorkTypeSelectRecommend(filterWorkTypeList)
        }
        if (UserManager.isLogin()) {
            WorkRelatedRepository.getMyInfoAndLastJobInfo().compose(
                LoadingCountProcessTransformer(this)
            ).compose(
                BusinessErrTipsProcessTransformer(this)
            ).compose(
                SystemExceptionTipsProcessTransformer(this)
            ).subscribe({ respRoot ->

                setFilterData(
                    filterCityList = filterCityList,
                    filterWorkTypeList = filterWorkTypeList,
                    isFromCardChange = false,
                    userInfo = respRoot.data.userInfo

                )
                this._mWorkUserInfo = respRoot.data.userInfo
                // Falls back to 0 when the card has no user info.
                this._mShowResumeRedDotLiveData.value =
                    respRoot.data.userInfo?.look_me_red ?: 0
            }, {

                // On failure the filter is still built from the saved lists and location, so the
                // screen always receives a filter.
                setFilterData(
                    filterCityList = filterCityList,
                    filterWorkTypeList = filterWorkTypeList,
                    isFromCardChange = false,
                    userInfo = null
                )

            }).let {
                add(it)
            }
        } else {

            // Logged-out users get no cities and a single "all work" entry with id 0.
            val filterData = WorkFilterData(null, null)
            filterData.workTypes = listOf(WorkTypeDto(id = 0L, name = "全部工作"))
            _mWorkFilterLiveData.postValue(filterData)
        }


    }

    private fun filterEnterpriseSpecialWorkType(userInfo: WorkUserInfo?) {
        if (userInfo != null && !userInfo.work_types.isNullOrEmpty()) {
            val filterWorkTypes =
                userInfo.work_types!!.filter { it.precinct_type != null && it.precinct_type == 0 }
            userInfo.work_types = filterWorkTypes
        }
    }

    /**
     * Cities: saved list, else the card's first expected city resolved via CityDataRepo, else GPS,
     * else network location; if all fail, citys stays null. Work types: the card's types (which
     * also sets haveCard), else the saved list, else an async hot-type request that posts later.
     */
    private fun setFilterData(
        filterCityList: List<CityDataBean> = ArrayList(),
        filterWorkTypeList: List<WorkTypeDto> = ArrayList(),
        userInfo: WorkUserInfo?,
        isFromCardChange: Boolean = false
    ) {
        val filterData = WorkFilterData(null, null)
        //系统gps定位
        val locationInfoFromGps = CommonLocationInfoUtil.getLocationInfoFromGps()
        val locationInfoFromNet = CommonLocationInfoUtil.getLocationInfoFromNet()

        if (filterCityList.isNotEmpty()) {
            filterData.citys = filterCityList
        } else if (!userInfo?.expect_cities.isNullOrEmpty()) {

            // Only the first expected city is used; an unresolved code is dropped by mapNotNull,
            // leaving an empty list.
            filterData.citys =
                userInfo?.expect_cities?.take(1)?.mapNotNull { filterCity ->
                    CityDataRepo.getCityDataList(listOf(filterCity.code))?.firstOrNull()
                }
        } else {

            var cityCode = locationInfoFromGps.cityCode
            var cityName = locationInfoFromGps.cityName
            if (!cityCode.isNullOrEmpty() && !cityName.isNullOrEmpty()) {
                filterData.citys = mutableListOf(
                    CityDataBean("", cityCode, cityName)
                )
            } else {
                cityCode = locationInfoFromNet.cityCode
                cityName = locationInfoFromNet.cityName
                if (!cityCode.isNullOrEmpty() && !cityName.isNullOrEmpty()) {
                    filterData.citys = mutableListOf(
                        CityDataBean("", cityCode, cityName)
                    )
                }
            }
        }

        if (userInfo?.work_types != null && userInfo.work_types!!.isNotEmpty()) {
            filterData.workTypes = WorkUserInfo.getWorkTypeDto(userInfo.work_types!!)
            filterData.haveCard = true
            _mWorkFilterLiveData.postValue(filterData)
        } else if (filterWorkTypeList.isEmpty()) {
            // No post here: getHotWorkTypeForWithoutWorkType posts filterData itself once the
            // request ends.
            getHotWorkTypeForWithoutWorkType(filterData)
        } else {
            filterData.workTypes = filterWorkTypeList
            _mWorkFilterLiveData.postValue(filterData)
        }
    }

    /**
     * Requests suggestions only when saved work types exist, the remote config flag is 1 and the
     * stored recommended flag is true. Suggestions whose workTypeId is already chosen are dropped
     * and at most six are kept, e.g. chosen ids {3,5} with suggestions 3,7,8 gives 7,8.
     */
    private fun checkIfShowCompetitiveWorkTypeSelectRecommend(filterWorkTypeList: List<WorkTypeDto>) {
        if (filterWorkTypeList.isNotEmpty()
            && SetupConfigManager.getCompetitiveWorkTypeSelectRecommendForOldUser() == 1
            && WorkStoreTools.readResumeCompetitiveWorkTypeRecommended()
        ) {
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .getResumeCompetitiveWorkTypeSuggestions()
                .compose(BusinessParamUnpackTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    var filter = listOf<ResumeCompetitiveWorkTypeSuggestionDto>()
                    if (it != null) {
                        var alreadySelectedId =
                            filterWorkTypeList.mapNotNull { it.id }.toSet()
                        filter = it.list
                            ?.filterNotNull()
                            ?.filter { !alreadySelectedId.contains(it.workTypeId) }
                            ?.take(6) ?: listOf()
                    }
                    // Setting value directly is fine because observeOn moved this callback to the
                    // main thread; an empty list here differs from null, which means nothing is
                    // pending.
                    mResumeCompetitiveWorkTypeSuggestionsLive.value = filter
                }, {
                    mResumeCompetitiveWorkTypeSuggestionsLive.value = listOf()
                }).let(::add)
        }
    }

    /**
     * Only the first hot type is used, marked as the default hot level-2 entry; an empty result
     * posts nothing.
     */
    fun getHotWorkType() {
        workTypeRepository.getHotWorkTypes(getApplication(), 2)
            .subscribeOn(Schedulers.io())
            .subscribe { hotWorkList ->

                hotWorkList.firstOrNull()?.let {
                    it.defaultHotLevel2 = true
                    _mHotWorkTypeLiveData.postValue(it)
                }
            }.let {
                add(it)
            }
    }

    fun getHotWorkTypeForWithoutWorkType(filterData: WorkFilterData) {
        // The counter is never reset here, so from the eleventh call on no request is made and
        // this filterData is never posted.
        getHotWorkTypeCount++
        //超过10次后不再请求
        if (getHotWorkTypeCount > 10) {
            return
        }
        workTypeRepository.getHotWorkTypes(getApplication(), 2)
            .subscribeOn(Schedulers.io())
            .subscribe({ hotWorkList ->

                hotWorkList.firstOrNull()?.let {
                    it.defaultHotLevel2 = true
                    filterData.workTypes = mutableListOf(it)
                    _mWorkFilterLiveData.postValue(filterData)
                } ?: run {
                    _mWorkFilterLiveData.postValue(filterData)
                }

            }, { e -> _mWorkFilterLiveData.postValue(filterData) })
            .let {
                add(it)
            }
    }

    /**
     * Shortens names containing "/": "A/BC" is kept, "A/BCD" becomes "A/BC…", and "A/B/C" (two
     * slashes) becomes "A/B…", dropping everything after the second slash.
     */
    fun getWorkTypeName(workTypeDto: WorkTypeDto): String {
        var workTypeName = workTypeDto.name ?: ""

        // 判断字符串中是否包含 /
        if (workTypeName.contains("/")) {
            var containCount = 0
            for (element in workTypeName) {
                if (element == '/') {
                    containCount++
                }
            }
            // 只有一个 "/" 且第二段不超过两个字时原样保留，否则第二段截取两个字并加省略号
            val parts = workTypeName.split("/")
            if (containCount == 1 && parts[1].length <= 2) {
                workTypeName = parts[0] + "/" + parts[1]
            } else {
                workTypeName = parts[0] + "/" + parts[1].take(2) + "…"
            }

        }
        return workTypeName
    }

    fun refreshWorkType() {
        // Both refreshes are started here and their results are not awaited.
        workTypeRepository.flashHotAndNormalWortTypeFromRemote(getApplication())
        WorkTypeService(getApplication()).refreshCache()
    }


    /**
     * Emits (index, type): -1 means the type was appended as a new tab; otherwise it is the tab
     * position of the existing entry. When the list has more than one item the index is shifted by
     * one, e.g. re-adding the second of [a,b,c] gives 2, while re-adding the sole item of [a]
     * gives 0.
     */
    fun addTabItem(workTypeDto: WorkTypeDto) {
        var findIndex: Int = -1
        mLastSelectWorkTypeList.firstOrNull {
            it.id == workTypeDto.id
        }.let {
            findIndex = if (
                mLastSelectWorkTypeList.size > 1
                && it != null
            ) {
                //如果有热门
                mLastSelectWorkTypeList.indexOf(it) + 1
            } else {
                mLastSelectWorkTypeList.indexOf(it)
            }
            if (findIndex == -1) {
                // Keeps the list at five by dropping the last tab before appending.
                if (mLastSelectWorkTypeList.size >= 5) {
                    mLastSelectWorkTypeList.removeAt(mLastSelectWorkTypeList.size - 1)
                }
                mLastSelectWorkTypeList.add(workTypeDto)
                _mAddTabItemLiveData.value = Pair(findIndex, workTypeDto)

            } else {
                // A reselected existing tab stops being flagged as the default hot entry.
                it?.defaultHotLevel2 = false
                _mAddTabItemLiveData.value = Pair(findIndex, workTypeDto)
            }
        }
    }

    fun addTabItemList(workTypeList: List<WorkTypeDto>) {
        // Appends in the given order and emits the same list to observers.
        mLastSelectWorkTypeList.addAll(workTypeList)
        _mAddTabItemListLiveData.value = workTypeList
    }

    fun setSelectWorkTypeList(workTypes: List<WorkTypeDto>?) {
        mLastSelectWorkTypeList.clear()
        // A null list leaves the selection empty.
        workTypes?.let { mLastSelectWorkTypeList.addAll(it) }
    }

    fun refreshPublishWorkPushMsg() {
        // Fire-and-forget report; its result and errors are ignored.
        CommonRepository.reportIntegralTaskStatus(8, null).subscribe({}, {})
    }

    /**
     * The setters below store the value in a field and emit it, so direct readers and observers
     * see the same selection.
     */
    fun setSelectCityDataList(cityDataList: MutableList<CityDataBean>) {
        this.cityDataList = cityDataList
        this._mSelectedCityDataLiveData.value = cityDataList
    }

    fun setSelectNearbyCityData(cityData: RxBusAddressBean) {
        nearbyCityData = cityData
        this._mNearbyCityDataLiveData.value = cityData
    }

    fun setSelectSortFilterData(sortFilterBean: SortFilterBean?) {
        this.sortFilterBean = sortFilterBean
        this._mSelectedSortFilterLiveData.value = sortFilterBean
    }

    fun setSelectLabelFilterData(labelList: List<WorkLabelsBean>) {
        this.labelList = labelList
        this._mSelectedLabelFilterLiveData.value = labelList
    }

    fun openWorkTypeSelectorPage(workTypes: List<WorkTypeDto>?) {
        this._mWorkTypeSelectorPageLiveData.value = workTypes
    }

    fun openComplementWorkTypeSelectorPage(workTypes: List<WorkTypeDto>) {
        this._mComplementWorkTypeSelectorPageLiveData.value = workTypes
    }

    fun updateWorkTypeTab(workTypeList: List<WorkTypeDto>) {
        this._mUpdateWorkTypeTabLiveData.value = workTypeList
    }

    fun getWorkTypeTabWorkInfo(workTypeTabIndex: Int) {
        this._mGetWorkTypeTabWorkInfo.value = workTypeTabIndex
    }

    fun postWorkTypeTabWorkInfo(workListEntity: WorkListEntity?) {
        this._mWorkTypeTabWorkInfo.value = workListEntity
    }

    fun changeIntegralTaskStatus(status: CountDownTimerStatus) {
        this._mChangeIntegralTaskStatus.value = status
    }

    fun notifyWorkTypeOffline(id: Long) {
        this._mWorkTypeOffline.value = id
    }

    fun notifyRemoveRecTipView() {
        this._mRemoveRecTipViewLiveData.value = Any()
    }

    fun startSlideForBrowseRecruitTipsTimer() {
        this._mSlideForBrowseRecruitTipsTimer.value = Any()
    }

    /**
     * Ids in tab order joined by commas, e.g. ids 12 and 7 give "12,7"; an empty list gives "".
     */
    fun getMLastSelectWorkTypeCode(): String {
        return mLastSelectWorkTypeList.joinToString(
            separator = ",",
            transform = { it.id.toString() }
        )
    }

    fun isHaveCard(): Boolean {
        // True only when a loaded card has at least one work type.
        return !mWorkUserInfo?.work_types.isNullOrEmpty()
    }

    /**
     * Updates the card only when one exists. Full-time ids are joined by commas; part-time ids
     * come from the given list when it is non-empty, otherwise from the current card's part-time
     * types, and are null when neither exists.
     */
    fun updateCardWorkType(
        fullTimeWorkTypeList: List<WorkTypeDto>,
        partTimeWorkTypeList: List<WorkTypeDto>
    ) {
        if (isHaveCard()) {
            WorkRepository()
                .updateWorkerInfo(
                    workTypes = fullTimeWorkTypeList.joinToString(
                        separator = ",",
                        transform = { it.id.toString() }
                    ),
                    userType = 1,
                    partTimeWorkTypes = partTimeWorkTypeList.takeIf { it.isNotEmpty() }?.joinToString(
                        separator = ",",
                        transform = { it.id.toString() }
                    ) ?: _mWorkUserInfo?.part_time_job_work_types?.joinToString(
                        separator = ",",
                        transform = { it.id.toString() }
                    )
                )
                .compose(SystemExceptionTipsProcessTransformer(this))
                .subscribe({ }, { })
                .let { add(it) }
        }
    }

    /**
     * 保存点击过推荐列表的值
     */
    private val keySaveClickRecommendTab: String
        get() = "work_save_find_work_click_recommend_tab"

    /**
     * 记录已点击过推荐列表
     */
    fun saveClickRecommendTab() {
        // Stored as true and read back in isClickRecommendTab with a false default.
        DataStoreProxy.instance().putValue(keySaveClickRecommendTab, true)
    }

    fun isClickRecommendTab(): Boolean {
        return DataStoreProxy.instance().getValue(keySaveClickRecommendTab, false) as Boolean
    }

    fun getWorkDetail(data: String, callBack: (data: WorkDetailRepo) -> Unit) {
        // A missing pid produces a request with an empty id; the callback runs on the main thread
        // only for a successful response with data, and failures are silent.
        val info = JsonProxy.instance().fromJson(data, FindWorkInfo::class.java)
        val pid = info?.pid?.toString() ?: ""
        WorkRelatedRepository.getRecruitmentDetail(pid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success() && it.data != null) {
                    callBack(it.data!!)
                }
            }.let {
                add(it)
            }
    }

    /**
     * 保存金刚区展示次数的 key
     */
    private val keySaveKingKongCount: String
        get() = "work_save_find_work_king_kong_open_count"

    fun getJobKingKongConfig() {
        // A new load allows saveKingKongShowCount to count once more.
        isSaveKingKongShowCount = false
        val kingKongOpenCount = DataStoreProxy.instance().getValue(keySaveKingKongCount, 0)

        // The config is shown at most N times, N coming from SetupConfigManager: with N = 3,
        // stored counts 0, 1 and 2 still request it, while count 3 emits an empty list and skips
        // the request.
        if (kingKongOpenCount + 1 > SetupConfigManager.getFindWorkKingKongNConfig()) {
            this._mKingKongConfigLiveData.value = listOf()
            return
        }
        WorkListRepository.getJobKingKongConfig(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success()) {
                    it.data?.let {
                        val jobKong=it.jobKong
                        // An empty or missing list emits nothing, so observers keep the previous
                        // value.
                        if (!jobKong.isNullOrEmpty()) {
                            this._mKingKongConfigLiveData.value = jobKong
                        }
                    }

                }
            }.let {
                add(it)
            }
    }

    /**
     * Counts one showing per load, only for logged-in users and only when the last emitted config
     * is non-empty.
     */
    fun saveKingKongShowCount() {
        if (!UserManager.isLogin()) {
            return
        }
        if (isSaveKingKongShowCount) {
            return
        }
        val value = _mKingKongConfigLiveData.value
        if (value.isNullOrEmpty()) {
            return
        }
        val kingKongOpenCount = DataStoreProxy.instance().getValue(keySaveKingKongCount, 0)
        DataStoreProxy.instance().putValue(keySaveKingKongCount, kingKongOpenCount + 1)
        isSaveKingKongShowCount = true
    }

    /**
     * 清空金刚区展示次数
     */
    fun clearKingKongCount() {
        // With the count at zero, the next getJobKingKongConfig requests the config again.
        DataStoreProxy.instance().putValue(keySaveKingKongCount, 0)
    }


    fun refreshCurrentData(currentWorkTabIndex: Int) {
        _mRefreshCurrentDataLiveData.value = currentWorkTabIndex
    }

    /**
     * Starts as null, meaning no suggestions to show;
     * checkIfShowCompetitiveWorkTypeSelectRecommend fills it.
     */
    internal val mResumeCompetitiveWorkTypeSuggestionsLive =
        MutableLiveData<List<ResumeCompetitiveWorkTypeSuggestionDto>?>(null)
    val resumeCompetitiveWorkTypeSuggestionsLive: LiveData<List<ResumeCompetitiveWorkTypeSuggestionDto>?> =
        mResumeCompetitiveWorkTypeSuggestionsLive

    fun consumeResumeCompetitiveWorkTypeSuggestionsLive() {
        // Reset to null after handling so a re-subscribing observer does not show the same
        // suggestions again.
        mResumeCompetitiveWorkTypeSuggestionsLive.value = null
    }
}
