/*
 * Holds the filter state of a part-time job home screen and hands it to views through read-only
 * LiveData backed by private MutableLiveData. Login state decides the start: a logged-in user's
 * profile is fetched and merged with stored city picks and device location into one
 * WorkFilterData, while a logged-out user gets a single default work type. Chosen cities, nearby
 * address and sort filter live in plain fields; the setSelect methods store and emit them, the
 * plain setters only store. mLastSelectWorkTypeList is shared by the tab methods and the code
 * string built from it, and each subscription is passed to add.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.workdetail.WorkUserInfo
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.bean.worklist.WorkFilterData
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers

class PartTimeJobHomeViewModel (application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Receives each WorkFilterData built by setFilterData, or the default one posted for a
     * logged-out user.
     */
    private val _mWorkFilterLiveData = MutableLiveData<WorkFilterData>()
    val mWorkFilterLiveData: LiveData<WorkFilterData>
        get() = _mWorkFilterLiveData

    /**
     * The accessors carry JvmName so their JVM signatures don't clash with the explicit
     * getSortFilterBean and setSortFilterBean functions below, which read and write this same
     * field.
     */
    var sortFilterBean:SortFilterBean?=null
        @JvmName("sortFilterBeanValue") get
        @JvmName("sortFilterBeanUpdate") set
    fun getSortFilterBean():SortFilterBean?{return sortFilterBean}
    fun setSortFilterBean(sortFilterBean:SortFilterBean?){
        this.sortFilterBean = sortFilterBean
    }
    /**
     * 用来保存筛选的位置信息
     */
    var cityDataList :List<CityDataBean>? = null
        /**
         * JvmName keeps these accessors apart from getCityDataList and setCityDataList further
         * down, which use the same field.
         */
        @JvmName("cityDataListValue") get
        @JvmName("cityDataListUpdate") set
    var nearbyCityData : RxBusAddressBean? = null
        /**
         * JvmName keeps these accessors apart from getNearbyCityData and setNearbyCityData further
         * down, which use the same field.
         */
        @JvmName("nearbyCityDataValue") get
        @JvmName("nearbyCityDataUpdate") set

    private var getHotWorkTypeCount = 0

    private val _mHotWorkTypeLiveData = MutableLiveData<WorkTypeDto>()
    val mHotWorkTypeLiveData: LiveData<WorkTypeDto>
        get() = _mHotWorkTypeLiveData

    private val _mAddTabItemLiveData = MutableLiveData<Pair<Int, WorkTypeDto>>()
    val mAddTabItemLiveData: LiveData<Pair<Int, WorkTypeDto>>
        get() = _mAddTabItemLiveData

    private val _mAddTabItemListLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mAddTabItemListLiveData: LiveData<List<WorkTypeDto>>
        get() = _mAddTabItemListLiveData


    private val _mSelectedCityDataLiveData = MutableLiveData<List<CityDataBean>>()
    val mSelectedCityDataLiveData: LiveData<List<CityDataBean>>
        get() = _mSelectedCityDataLiveData

    private val _mNearbyCityDataLiveData = MutableLiveData<RxBusAddressBean>()
    val mNearbyCityDataLiveData: LiveData<RxBusAddressBean>
        get() = _mNearbyCityDataLiveData


    private val _mSelectedSortFilterLiveData = MutableLiveData<SortFilterBean>()
    val mSelectedSortFilterLiveData: LiveData<SortFilterBean>
        get() = _mSelectedSortFilterLiveData

    private val _mWorkTypeSelectorPageLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mWorkTypeSelectorPageLiveData: LiveData<List<WorkTypeDto>>
        get() = _mWorkTypeSelectorPageLiveData

    // 正常从接口回来的二级标签，自己最多维持5个
    val mLastSelectWorkTypeList = mutableListOf<WorkTypeDto>()

    private val workTypeRepository: WorkTypeRepository by lazy { WorkTypeRepository() }

    private val _mKingKongConfigLiveData = MutableLiveData<List<KingKongConfigBean>>()
    val mKingKongConfigLiveData: LiveData<List<KingKongConfigBean>>
        get() = _mKingKongConfigLiveData

    private val _mShowResumeRedDotLiveData = MutableLiveData<Int>()
    val mShowResumeRedDotLiveData: LiveData<Int>
        get() = _mShowResumeRedDotLiveData

    /**
     * Cached profile from the last successful fetch. isHaveCard, isProjectExperiences and
     * updateCardWorkType read it, so they see null until one of the getMyWorkerCardInfo methods
     * succeeds.
     */
    private var _mWorkUserInfo: WorkUserInfo? = null
    val mWorkUserInfo: WorkUserInfo?
        get() = _mWorkUserInfo

    /**
     * Fetches only when logged in and acts only on a successful response with data; errors are
     * ignored. With refreshCity the stored cityDataList is dropped first. setFilterData gets no
     * stored city list here, so its cities come from the profile's expected city or from device
     * location.
     */
    fun getMyWorkerCardInfoForPublishCard(refreshCity : Boolean = true) {
        if(UserManager.isLogin()) {
            val disposable =
                WorkRelatedRepository.getMyInfoAndLastJobInfo().subscribe({ respRoot ->
                    if (respRoot.success() && respRoot.data != null) {
                        if (refreshCity) {
                            setCityDataList(null)
                        }
                        setFilterData(userInfo = respRoot.data.userInfo)
                        _mWorkUserInfo = respRoot.data.userInfo
                    }
                }, { })
            add(disposable)
        }
    }

    /**
     * Only refreshes the cached profile; nothing is posted to the red-dot LiveData.
     */
    fun getMyWorkerCardInfoForResumeRedDot() {
        if(UserManager.isLogin()) {
            val disposable =
                WorkRelatedRepository.getMyInfoAndLastJobInfo().subscribe { respRoot ->
                    if (respRoot.success() && respRoot.data != null) {
                        _mWorkUserInfo = respRoot.data.userInfo
                    }
                }
            add(disposable)
        }
    }


    /**
     * Clears the city field, then takes the stored part-time city selection, falling back to the
     * find-work selection when that is absent or empty.
     */
    fun getMyWorkerCardInfo() {
        cityDataList = null
        // 优先获取用户兼职搜索时的城市
        var filterCityList = SPCompatUtils.getPartTimeJobSelectedCity() ?: listOf()
        if (filterCityList.isEmpty()) {
            // 如果没有，再去获取工作列表的筛选城市
            filterCityList = SPCompatUtils.getFindWorkSelectedCity() ?: listOf()
        }
        if(UserManager.isLogin()) {
            val disposable =
                WorkRelatedRepository.getMyInfoAndLastJobInfo()
                    .compose(LoadingCountProcessTransformer(this))
                    .compose(BusinessErrTipsProcessTransformer(this))
                    .compose(SystemExceptionTipsProcessTransformer(this))
                    .subscribe({ respRoot ->
                        setFilterData(filterCityList, respRoot.data.userInfo)
                        _mWorkUserInfo = respRoot.data.userInfo
                        // A missing look_me_red becomes 0.
                        _mShowResumeRedDotLiveData.value = respRoot.data.userInfo?.look_me_red  ?: 0
                    }, {
                        // On error the stored cities still apply; without them setFilterData falls
                        // back to device location, and no work types are set.
                        setFilterData(filterCityList, null)
                    })
            add(disposable)
        } else {
            // Logged out: no cities, no card flag, and a single work type with id 0.
            val workFilterData = WorkFilterData(null, null)
            workFilterData.workTypes = listOf(WorkTypeDto(
                id = 0L,
                name = "推荐"
            ))
            _mWorkFilterLiveData.postValue(workFilterData)
        }
    }



    /**
     * Cities are chosen in this order: a non-empty filterCityList; else only the first expected
     * city of the profile, looked up by code in CityDataRepo and dropped if the lookup returns
     * nothing; else the GPS location; else the network location, each location used only when both
     * its code and name are non-empty. If none applies, citys stays as constructed. postValue lets
     * this run from any thread.
     */
    private fun setFilterData(
        filterCityList: List<CityDataBean> = mutableListOf(),
        userInfo: WorkUserInfo?
    ) {
        // 优先取筛选的城市
        val workFilterData = WorkFilterData(null, null)
        // Both locations are read on every call, even when a stored or expected city wins.
        val ipLocationInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
        val netLocationInfo = CommonLocationInfoUtil.getLocationInfoFromNet()
        var locationInfo: List<CityDataBean>? = userInfo?.expect_cities
        if (filterCityList.isNotEmpty()) {
            workFilterData.citys = filterCityList
        } else if (locationInfo != null && locationInfo.isNotEmpty()) {
            val cityList = mutableListOf<CityDataBean?>()
            locationInfo.take(1).forEach lit@{
                val cityDataBean = CityDataRepo.getCityDataList(listOf(it.code))?.firstOrNull()
                cityList.add(cityDataBean)
            }
            workFilterData.citys = cityList.mapNotNull {
                it
            }.toMutableList()
        } else if (!ipLocationInfo.cityCode.isNullOrEmpty() && !ipLocationInfo.cityName.isNullOrEmpty()) {
            workFilterData.citys = mutableListOf(CityDataBean(
                "",
                ipLocationInfo.cityCode ?: "",
                ipLocationInfo.cityName ?: ""
            ))
        } else if (!netLocationInfo.cityCode.isNullOrEmpty() && !netLocationInfo.cityName.isNullOrEmpty()) {
            workFilterData.citys = mutableListOf(CityDataBean(
                "",
                netLocationInfo.cityCode ?: "",
                netLocationInfo.cityName ?: ""
            ))
        }

        // 再取兼职类型
        if (!userInfo?.part_time_job_work_types.isNullOrEmpty()) {
            // haveCard is set only when the profile lists part-time work types; otherwise
            // workTypes and haveCard stay as constructed.
            workFilterData.workTypes = WorkUserInfo.getWorkTypeDto(userInfo?.part_time_job_work_types.orEmpty())
            workFilterData.haveCard = true
        }
        _mWorkFilterLiveData.postValue(workFilterData)
    }

    /**
     * Shortens a slash-separated name to its first two segments. With exactly one slash and a
     * second segment of at most two characters the name is kept, e.g. "AB/CD"; otherwise the
     * second segment is cut to two characters plus an ellipsis: "A/BCDE" gives "A/BC…", and
     * "A/B/C" (two slashes) gives "A/B…", dropping the third segment. A null name gives an empty
     * string.
     */
    fun getWorkTypeName(workTypeDto: WorkTypeDto): String {
        var tag = workTypeDto.name ?: ""
        if (tag.contains("/")) {
            val splitList = tag.split("/")
            var splitNumber = 0
            for (i in 0 until tag.length) {
                if (tag[i].toString() == "/") {
                    splitNumber++
                }
            }
            splitList.forEachIndexed { index, s ->
                if (index == 1) {
                    if (splitNumber == 1 && s.length <= 2) {
                        // 当只有一个“/”，并且长度小于等于2时，我们不做截取
                        tag = splitList[0] + "/" + s
                    } else {
                        // 截取到“泥瓦/瓦工”这样的样式
                        tag = splitList[0] + "/" + s.take(2) + "…"
                    }
                }
            }
        }
        return tag
    }
    
    /**
     * Triggers a remote reload of the hot and normal work types and refreshes the WorkTypeService
     * cache; nothing is emitted here.
     */
    fun refreshWorkType() {
        // 刷新下拉列表缓存
        workTypeRepository.flashHotAndNormalWortTypeFromRemote(getApplication())
        WorkTypeService(getApplication()).refreshCache()
    }

    //正常添加
    fun addTabItem(workTypeDto: WorkTypeDto) {
        // Tabs are matched by id. A match reports its position plus one when the list holds more
        // than one item, but the raw position when it holds only one: a match at position 1 of 3
        // emits 2, the sole item emits 0.
        val findData = mLastSelectWorkTypeList.find { it.id == workTypeDto.id }
        val indexOf = if (mLastSelectWorkTypeList.size>1 && findData != null){
            mLastSelectWorkTypeList.indexOf(findData)+1
        }else{
            mLastSelectWorkTypeList.indexOf(findData)
        }
        if (indexOf != -1) {
            // On a match the stored item loses defaultHotLevel2 and the list is unchanged; the
            // emitted DTO is the argument, not the stored one.
            findData?.defaultHotLevel2 = false
            _mAddTabItemLiveData.value = indexOf to workTypeDto
            return
        } else {
            // Only this path caps the list at five: with [a,b,c,d,e], adding f replaces e, giving
            // [a,b,c,d,f]. The emitted index is -1, marking a new tab.
            if (mLastSelectWorkTypeList.size >= 5) {
                mLastSelectWorkTypeList.removeLast()
            }
            mLastSelectWorkTypeList.add(workTypeDto)
            _mAddTabItemLiveData.value = indexOf to workTypeDto
        }
    }

    fun addTabItemList(workTypeList: List<WorkTypeDto>) {
        // Appends without the five-item cap or any duplicate check.
        mLastSelectWorkTypeList.addAll(workTypeList)
        _mAddTabItemListLiveData.value = workTypeList
    }

    fun setSelectWorkTypeList(workTypes: List<WorkTypeDto>?) {
        // Replaces the whole list; null leaves it empty.
        mLastSelectWorkTypeList.clear()
        if (workTypes != null) {
            mLastSelectWorkTypeList.addAll(workTypes)
        }
    }

    fun setSelectCityDataList(cityDataList: List<CityDataBean>) {
        this.cityDataList = cityDataList
        // Emits with setValue, so call on the main thread; setCityDataList below only stores.
        _mSelectedCityDataLiveData.value = cityDataList
    }

    fun getCityDataList() = cityDataList

    fun setCityDataList(cityDataList: List<CityDataBean>?) {
        this.cityDataList = cityDataList
    }

    fun setSelectNearbyCityData(nearbyCityData: RxBusAddressBean) {
        this.nearbyCityData = nearbyCityData
        // Emits with setValue; setNearbyCityData only stores.
        _mNearbyCityDataLiveData.value = nearbyCityData
    }

    fun getNearbyCityData() = nearbyCityData

    fun setNearbyCityData(nearbyCityData: RxBusAddressBean?) {
        this.nearbyCityData = nearbyCityData
    }

    fun setSelectSortFilterData(sortFilterBean: SortFilterBean?) {
        this.sortFilterBean = sortFilterBean
        // Emits with setValue, including null; setSortFilterBean only stores.
        _mSelectedSortFilterLiveData.value = sortFilterBean
    }

    fun openWorkTypeSelectorPage(workTypes: List<WorkTypeDto>?) {
        _mWorkTypeSelectorPageLiveData.value = workTypes
    }

    /**
     * Joins each item's lastSelectWorkTypeCode with commas, a null code counting as empty; two
     * items give something like "x,y", an empty list gives "".
     */
    fun getMLastSelectWorkTypeCode() : String {
        if(mLastSelectWorkTypeList.isEmpty()){
            return ""
        }else{
            return mLastSelectWorkTypeList.joinToString(","){ it.lastSelectWorkTypeCode() ?: "" }
        }
    }

    // 检测用户是否有简历
    fun isHaveCard() = mWorkUserInfo?.work_types.isNullOrEmpty().not()

    /**
     * False when no profile is cached or it lists no project experiences.
     */
    fun isProjectExperiences(): Boolean {
        val projectExperiences = mWorkUserInfo?.project_experiences
        return projectExperiences.isNullOrEmpty().not()
    }

    // 一键更换工种
    fun updateCardWorkType(fullTimeWorkTypeList: List<WorkTypeDto>, partTimeWorkTypeList: List<WorkTypeDto>) {
        // Does nothing unless the cached profile lists full-time work types.
        if (isHaveCard().not()) {
            return
        }
        // An empty full-time list keeps the profile's current codes instead of clearing them; the
        // part-time list has no such fallback, so an empty one sends an empty string.
        val fullTimeWorkTypeCode = if (fullTimeWorkTypeList.isEmpty()) {
            mWorkUserInfo?.work_types?.joinToString(","){ it.workTypeCode() }
        } else {
            fullTimeWorkTypeList.joinToString(","){ it.fullTimeWorkTypeCode() }
        }
        val partTimeWorkTypeCode = partTimeWorkTypeList.joinToString(","){ it.partTimeWorkTypeCode() }
        // The result is ignored apart from the system exception tips, and the cached profile is
        // not refreshed afterwards.
        val disposable = WorkRepository()
            .updateWorkerInfo(works_type = fullTimeWorkTypeCode, part_time_job_works_type = partTimeWorkTypeCode, update_work_type = 1)
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe({ }, { })
        add(disposable)
    }


    // 获取金刚位配置
    fun getJobKingKongConfig() {
        // Observed on the main thread so setValue is allowed; an empty or missing partTimeJobKong
        // leaves the previous value in place.
        val disposable = WorkListRepository.getJobKingKongConfig(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if(it.success() && it.data != null){
                    val kingKongConfig = it.data.partTimeJobKong
                    if (!kingKongConfig.isNullOrEmpty()) {
                        _mKingKongConfigLiveData.value = kingKongConfig
                    }
                }
            }
        add(disposable)
    }

    fun notifyWorkTypeOffline(id: Long) {
    }

    /** The list pages' picks, as they set them: kept and told to every page (the home observes them). */
    var selectCityDataList: List<CityDataBean>?
        @JvmName("selectCityDataListValue") get() = cityDataList
        /**
         * A null assignment becomes an empty list, which is stored and emitted.
         */
        @JvmName("selectCityDataListUpdate") set(value) = setSelectCityDataList(value.orEmpty())
    var selectNearbyCityData: RxBusAddressBean?
        @JvmName("selectNearbyCityDataValue") get() = nearbyCityData
        /**
         * Null is ignored, so this setter never clears the nearby address.
         */
        @JvmName("selectNearbyCityDataUpdate") set(value) { value?.let { setSelectNearbyCityData(it) } }
    var selectSortFilterData: SortFilterBean?
        @JvmName("selectSortFilterDataValue") get() = sortFilterBean
        /**
         * Null is passed through, stored and emitted.
         */
        @JvmName("selectSortFilterDataUpdate") set(value) = setSelectSortFilterData(value)
    val mLastSelectWorkTypeCode: String
        /**
         * JvmName avoids a clash with the JVM getter of getMLastSelectWorkTypeCode.
         */
        @JvmName("lastSelectWorkTypeCodeValue") get() = getMLastSelectWorkTypeCode()
}
