/*
 * Backs the enterprise zone home screen: it loads the zone's configuration, its job list, its
 * worker list and its filter label tags, and builds the default city and work-type filter. It also
 * derives the tab titles and sends click statistics. setSpecialId should be called first, because
 * the job, worker and label requests and the stored-filter lookups all read mSpecialId. The config
 * fetch fills mEnterpriseSpecialConfig, which the tab helpers read afterwards. Each Rx request is
 * handed to add and observed on the main thread, while the filter work types are resolved in an IO
 * coroutine and posted.
 */
package com.torlanex.workimpl.ui.enterprise.home

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.enterprisespecial.EnterpriseSpecialConfig
import com.torlanex.workimpl.bean.worklist.WorkFilterData
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.EnterpriseSpecialRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.jz.basic.network.ApiManager
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Results reach the screen only through the LiveData fields below. Failed job and worker loads are
 * reported as null values rather than as exceptions.
 */
class EnterpriseZoneHomeViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    //专区ID
    private var _mSpecialId: Long? = null
    /**
     * Null means no zone has been set yet. The label request and the stored-filter lookups
     * substitute 0 for null, but the job and worker requests pass it on unchanged.
     */
    val mSpecialId: Long? get() = _mSpecialId

    //专区企业或机构配置信息
    private var _mEnterpriseSpecialConfig: EnterpriseSpecialConfig? = null
    /**
     * Holds the newest successful config, whether or not a layout event was emitted for it.
     */
    val mEnterpriseSpecialConfig: EnterpriseSpecialConfig? get() = _mEnterpriseSpecialConfig

    //初始化的资料布局LiveData
    private val _mInitLayoutLiveData = MutableLiveData<EnterpriseSpecialConfig>()
    /**
     * Emitted only by a non-refresh config fetch.
     */
    val mInitLayoutLiveData: LiveData<EnterpriseSpecialConfig> get() = _mInitLayoutLiveData

    //刷新布局的LiveData
    private val _mRefreshLayoutLiveData = MutableLiveData<EnterpriseSpecialConfig>()
    /**
     * Emitted only by a refresh fetch whose compared fields differ from the baseline.
     */
    val mRefreshLayoutLiveData: LiveData<EnterpriseSpecialConfig> get() = _mRefreshLayoutLiveData

    //用来记录之前的信息，用作比较数据是否有变化，来确定刷新布局
    private var lastEnterpriseSpecialConfig: EnterpriseSpecialConfig? = null

    /**
     * Each emission carries only the latest page's list, not the accumulated list, and null
     * signals a failed load.
     */
    private val _mWorkListLiveData = MutableLiveData<MutableList<WorkListEntity>?>()
    val mWorkListLiveData: LiveData<MutableList<WorkListEntity>?> get() = _mWorkListLiveData

    private val _mWorkerListLiveData = MutableLiveData<List<WorkerEntity>?>()
    val mWorkerListLiveData: LiveData<List<WorkerEntity>?> get() = _mWorkerListLiveData

    //记录招工信息列表页码
    private var _workPage: Int = 1
    /**
     * Page numbers start at 1; the value is advanced before a load-more request and rolled back
     * when that request fails.
     */
    val workPage get() = _workPage

    //筛选的文案LiveData
    private val _mWorkFilterLiveData = MutableLiveData<WorkFilterData>()
    val mWorkFilterLiveData: LiveData<WorkFilterData> get() = _mWorkFilterLiveData

    /**
     * 标签筛选
     */
    private val _mLabelFilterLiveData = MutableLiveData<List<WorkLabelsBean>?>()
    val mLabelFilterLiveData: LiveData<List<WorkLabelsBean>?> get() = _mLabelFilterLiveData


    //实例化WorkTypeService接口
    private val mWorkTypeService: WorkTypeService by lazy { createWorkTypeService(application) }

    /**
     * 获取专区企业或机构配置信息
     * @param specialId 专区ID
     * @param isRefresh 是否刷新
     */
    fun getEnterpriseSpecialConfigInfo(specialId: Long?, isRefresh: Boolean = false) {
        // Errors and business failures are passed through the tip transformers, and a loading
        // count is always applied. Only a successful response with data changes any state.
        add(
            EnterpriseSpecialRepository.getEnterpriseSpecialConfigInfo(specialId)
                .compose(SystemExceptionTipsProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .compose(LoadingCountProcessTransformer(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { resp ->
                    if (resp.success() && resp.data != null) {
                        // Stored before the refresh check, so the getters see new data even when
                        // no refresh event fires.
                        _mEnterpriseSpecialConfig = resp.data
                        //------根据需求布局需要刷新的内容改变，影响到布局结构，确定是否掉更新布局方法
                        if (!isRefresh) {
                            //非刷新的请求
                            _mInitLayoutLiveData.value = resp.data
                            lastEnterpriseSpecialConfig = resp.data
                        } else {
                            //刷新的布局有区别的时候才调用布局更新方法
                            if (enterpriseSpecialConfigIsChange(resp.data)) {
                                _mRefreshLayoutLiveData.value = resp.data
                                lastEnterpriseSpecialConfig = resp.data
                            }
                        }
                    }
                }
        )
    }

    /**
     * Sends page_entry 1 and the zone id, falling back to 0 when no zone is set. Errors are
     * swallowed by the empty handler.
     */
    fun getFilterTagConfig() {
        add(
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .getFilterLabels(
                    mapOf(
                        "page_entry" to 1,
                        "enterprise_id" to (mSpecialId ?: 0L)
                    )
                )
                .subscribeIo()
                .observeMain()
                .subscribe({
                    if (it.success().not()) {
                        return@subscribe
                    }
                    val tags = it.data.tags
                    // An empty or null tag list emits nothing, so observers keep whatever value
                    // they had before.
                    if (tags.isNullOrEmpty()) {
                        return@subscribe
                    }
                    _mLabelFilterLiveData.setValue(it.data.tags ?: listOf())
                }, {
                })
        )
    }

    /**
     * 判断专区企业或机构配置信息是否有变化
     * @param content
     */
    private fun enterpriseSpecialConfigIsChange(content: EnterpriseSpecialConfig): Boolean {
        // With no baseline, a refresh fetched before any initial load never emits a layout update.
        val last = lastEnterpriseSpecialConfig ?: return false

        // 这里比较需要变化的字段
        if (content.company_verified != last.company_verified)
            return true
        if (content.company_vip != last.company_vip)
            return true
        if (content.publish_position != last.publish_position)
            return true

        return false
    }

    /**
     * 获取专区企业或机构招工信息
     * @param cityCode 地区，非必填
     * @param workType 工种，非必填
     * @param labelCode 标签，非必填
     * @param isRefresh 是否刷新
     * @param isShowLoading 是否显示加载
     */
    fun getEnterpriseSpecialWorkInfo(
        cityCode: String? = null,
        workType: String? = null,
        labelCode: String? = null,
        isRefresh: Boolean,
        isShowLoading: Boolean = false
    ) {
        // A refresh restarts at page 1; any other call requests the next page. For example, after
        // pages 1 and 2 have loaded, the next call asks for page 3.
        if (isRefresh) {
            _workPage = 1
        } else {
            _workPage++
        }
        val singleLiveData =
            EnterpriseSpecialRepository.getEnterpriseSpecialWorkInfo(cityCode, workType, mSpecialId, 0, _workPage, 20, labelCode)
                .compose(SystemExceptionTipsProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
        // The loading count is applied only when the caller asks for a loading indicator.
        val postSingle = if (isShowLoading) singleLiveData.compose(LoadingCountProcessTransformer(this)) else singleLiveData
        add(postSingle.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.success() && resp.data != null) {
                    _mWorkListLiveData.value = resp.data.list
                } else {
                    // Undoes the increment so the same page is retried later. For example, a
                    // failed page 3 leaves _workPage at 2. The value is not decremented below 0.
                    _mWorkListLiveData.value = null
                    (if (_workPage > 0) --_workPage else _workPage)
                }
            }, {
                // A transport or other error gets the same rollback as a business failure.
                _mWorkListLiveData.value = null
                (if (_workPage > 0) --_workPage else _workPage)
            }))
    }

    /**
     * 获取专区企业或机构人员信息
     * @param cityCode 地区，非必填
     * @param workType 工种，非必填
     * @param sort 排序：2-距离排序，1-排序
     * @param workUserType 人员类型,1-高级,2-中级
     * @param pg 页码
     * @param pageSize 每页数量
     * @param isShowLoading 是否显示加载
     */
    fun getEnterpriseSpecialWorkerInfo(
        cityCode: String? = null,
        workType: String? = null,
        sort: Int? = 1,
        workUserType: Int? = null,
        pg: Int?,
        pageSize: Int? = 20,
        isShowLoading: Boolean = false
    ) {
        // Keeps no paging state here: the caller supplies pg and pageSize on every call.
        val singleLiveData =
            EnterpriseSpecialRepository.getEnterpriseSpecialWorkerInfo(
                cityCode, workType, sort, workUserType, mSpecialId, pg, pageSize
            )
                .compose(SystemExceptionTipsProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
        val postSingle = if (isShowLoading) singleLiveData.compose(LoadingCountProcessTransformer(this)) else singleLiveData
        add(postSingle.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.success() && resp.data != null) {
                    _mWorkerListLiveData.value = resp.data.list
                } else {
                    // Failures clear the list to null rather than keeping the previous page.
                    _mWorkerListLiveData.value = null
                }
            }, {
                _mWorkerListLiveData.value = null
            }))
    }

    /**
     * Does not trigger any reload; callers must request data again after changing the id.
     */
    fun setSpecialId(specialId: Long?) {
        _mSpecialId = specialId
    }

    /**
     * 初始化筛选配置
     */
    fun getFilterCityAndWorkTypeData() {
        // The cities are filled in synchronously on the calling thread, while the work types are
        // filled in later on IO.
        val filterData = WorkFilterData(null, null)
        // Cities saved for this zone take priority. Without them, the code falls back from GPS to
        // network location and finally to the national default.
        var citys = SPCompatUtils.getEnterpriseZoneJobCitiesFilter(_mSpecialId ?: 0)
        if (citys.isNullOrEmpty()) {
            // Both location lookups run synchronously on the calling thread.
            val locationFromGps = CommonLocationInfoUtil.getLocationInfoFromGps()// 定位信息(同步)
            val cityName = locationFromGps.cityName ?: ""
            val locationFromNet: CommonLocationInfo
            if (locationFromGps.cityCode.isNullOrEmpty()) {
                locationFromNet = CommonLocationInfoUtil.getLocationInfoFromNet()// 定位信息(同步)
                if (locationFromNet.cityCode.isNullOrEmpty())
                    // Used when neither GPS nor network location yields a city code.
                    citys = mutableListOf(CityDataRepo.initNationalData())
                else {
                    citys = mutableListOf(
                        CityDataBean("", "", "").apply {
                            code = locationFromNet.cityCode ?: ""
                            name = locationFromNet.cityName ?: ""
                        }
                    )
                }
            } else {
                // The GPS city is used directly, and its name defaults to empty when missing.
                citys = mutableListOf(
                    CityDataBean("", "", "").apply {
                        code = locationFromGps.cityCode ?: ""
                        name = cityName
                    }
                )
            }
        }
        filterData.citys = citys
        // The service lookups run off the main thread, so the result is posted with postValue
        // instead of being set with value.
        viewModelScope.launch(Dispatchers.IO) {
            val workTypes = arrayListOf<WorkTypeDto>()
            val enterpriseZoneJobWorkTypeFilter = SPCompatUtils.getEnterpriseZoneJobWorkTypeFilter(
                _mSpecialId ?: 0
            )
            // A null saved list leaves workTypes empty, but the filter is still posted.
            enterpriseZoneJobWorkTypeFilter?.apply {
                forEach { wrapDto ->
                    if (wrapDto.level != null && 2 == wrapDto.level && wrapDto.id != null) {
                        if (mWorkTypeService.aboutWorkType(wrapDto.id ?: 0) != null)
                            workTypes.add(wrapDto)
                    }
                    // A level-3 entry is kept only if both it and its parent pid resolve, so
                    // entries whose parent no longer exists are dropped.
                    if (wrapDto.level != null && 3 == wrapDto.level) {
                        val dto = wrapDto.id?.let { mWorkTypeService.aboutWorkType(it) }
                        // 工种是否存在
                        if (dto != null) {
                            // 父级工种是否存在
                            if (dto.self.pid != null && mWorkTypeService.aboutWorkType(
                                    dto.self.pid!!
                                ) != null
                            )
                                workTypes.add(wrapDto)
                        }
                    }
                }
            }
            filterData.workTypes = workTypes
            _mWorkFilterLiveData.postValue(filterData)
        }
    }

    // 统计相关
    val markForwardPage by lazy { markForwardPageValue() }
    // 两个tab分别对应 0、1
    // tabName分别对应企业名、工人名片名
    fun getTabTitleForMark(position: Int): String {
        // Position 0 is the enterprise tab and 1 is the worker tab; any other position yields an
        // empty title.
        return when (position) {
            0 -> mEnterpriseSpecialConfig?.name ?: "企业招工"
            1 -> mEnterpriseSpecialConfig?.worker_name ?: "工人名片"
            else -> ""
        }
    }
    /**
     * Returns the titles in tab order, trimmed and truncated, with the same defaults as
     * getTabTitleForMark.
     */
    fun getTabList(): List<String> {
        return mutableListOf(
            getTabName(mEnterpriseSpecialConfig?.name ?: "企业招工"),
            getTabName(mEnterpriseSpecialConfig?.worker_name ?: "工人名片")
        )
    }

    private fun getTabName(tabName: String): String {
        var name = tabName.trim()
        // For example, an 8-character name becomes its first 6 characters plus "…", while a name
        // of 6 characters or fewer is kept as it is.
        if (name.length > 6) {
            name = name.substring(0, 6) + "…"
        }
        return name
    }
    fun clickMark(seat: Int, title: String) {
        val pageId = "/enterprise/area"
        val itemId = title
        // Seat 1 is reported as "menu" and every other seat as "main", while the seat itself is
        // sent as the index.
        val itemType = if (seat == 1) "menu" else "main"
        val itemIdx = seat
        val map = getPublicClickMap(pageId, itemId, itemType, itemIdx)
        // Each click also carries the forward-page value and the zone id, with 0 used when no id
        // is set.
        map.append("forward", markForwardPage)
        map.append("id", mSpecialId ?: 0L)
        AppMarKEventUtil.initialize().clickButton(map)
    }
}
