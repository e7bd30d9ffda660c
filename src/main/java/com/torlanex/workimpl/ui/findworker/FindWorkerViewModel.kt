/*
 * Loads paged worker-card lists into LiveData and builds the city and work-type filter for a
 * worker-search screen. It also runs card refresh, sticky, delete, share, pid-removal and new-gift
 * checks. Most requests are RxJava chains composed with loading-count and error-tip transformers,
 * observed on the main thread, and handed to the base class through add.
 * getWorkerInfoAndLatestReviewed starts two requests in parallel, and the shared counter
 * apiInvokeCount lets dealWorkerInfoAndLatestReviewed build the filter only once both have
 * answered. Refresh, sticky, cancel-sticky, delete and pid removal all rerun that pair after
 * success to reload the state.
 */
package com.torlanex.workimpl.ui.findworker

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.RefreshWorkTypeCityBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.mypublishrecruit.MyPublishRecruitBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workerlist.WorkerFilterData
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.bean.worklist.WorkerForMeRepo
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.util.mark.ItemMarkUtils
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.common.city.bean.CityDataBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.iservice.IFindWorkerService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Deprecated("废弃")
class FindWorkerViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    /**
     * Set to 0 before each pair of requests in getWorkerInfoAndLatestReviewed; each success or
     * error callback increments it, and the filter is built only when it reaches 2.
     */
    private var apiInvokeCount = 0

    /**
     * Passed as the title of the search tracking event; markWorkCard resets it to null afterwards,
     * so a value set before a load applies to one event only.
     */
    var markTitle: String? = null
    /**
     * Page of the last worker-list request: 1 on refresh, one higher for each load-more, and
     * stepped back after a failed load-more so the next attempt asks for the same page again.
     */
    var currentPage = 1
        private set

    /**
     * Last user-info response, kept so dealWorkerInfoAndLatestReviewed can fall back to the
     * expected cities and work types.
     */
    private var _mWorkerInfo: WorkerForMeRepo? = null
    val mWorkerInfo: WorkerForMeRepo?
        get() = _mWorkerInfo

    /**
     * Each successful request emits only that page's list, so combining pages for load-more is up
     * to the observer.
     */
    private val _mWorkerListLiveData = MutableLiveData<List<WorkerEntity>>()
    val mWorkerListLiveData: LiveData<List<WorkerEntity>>
        get() = _mWorkerListLiveData

    //选的城市、工种 [无论什么来源,只要不为空全都展示到 上面探测器普通状态中]
    private val _mWorkerFilterLiveData = MutableLiveData<WorkerFilterData>()
    val mWorkerFilterLiveData: LiveData<WorkerFilterData>
        get() = _mWorkerFilterLiveData

    /**
     * Receives the user-info response data on every successful callback, even when that data is
     * null.
     */
    private var _mWorkerInfoLiveData = MutableLiveData<WorkerForMeRepo>()
    val mWorkerInfoLiveData: LiveData<WorkerForMeRepo>
        get() = _mWorkerInfoLiveData

    //名片是否已填写工种
    private var _mCompletedWorkTypeLiveData = MutableLiveData<Boolean>()
    /**
     * True when the card response holds a non-empty "work_type" JSON array; nothing is emitted
     * when the data is not a JSON object.
     */
    val mCompletedWorkTypeLiveData: LiveData<Boolean>
        get() = _mCompletedWorkTypeLiveData

    //点击置顶成功弹窗
    private var _mShowStickyTipsLiveData = MutableLiveData<Boolean>()
    val mShowStickyTipsLiveData: LiveData<Boolean>
        get() = _mShowStickyTipsLiveData

    //刷新找活名片,余额不足
    private var _mRechargeTipsLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true only when a card refresh fails with code 506001.
     */
    val mRechargeTipsLiveData: LiveData<Boolean>
        get() = _mRechargeTipsLiveData

    private var _mFlushJobLiveData = MutableLiveData<Int>()
    val mFlushJobLiveData: LiveData<Int>
        get() = _mFlushJobLiveData

    //关联后台配置活动，新人有礼
    private val _mCheckFactorNewGiftLiveData = MutableLiveData<CheckFactorNewGiftBean>()
    /**
     * Filled by checkFactorNewGift through postValue when a successful response carries data.
     */
    val mCheckFactorNewGiftLiveData: LiveData<CheckFactorNewGiftBean>
        get() = _mCheckFactorNewGiftLiveData

    /**
     *获取找活名片列表，下拉刷新和上拉加载更多
     */
    fun getWorkerList(
        cityCode: String? = null,
        workTypeId: String? = null, sort: Int = 1,
        workUserType: Int? = null,
        isRefresh: Boolean = true
    ) {
        // Example: after pages 1 and 2, a load-more asks for page 3; a refresh always restarts at
        // 1.
        currentPage =
            if (isRefresh) {
                1
            } else {
                currentPage + 1
            }
        WorkerListRepository.getFindWorkerList(cityCode, workTypeId, sort, workUserType, currentPage)
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.success() && resp.data != null) {
                    _mWorkerListLiveData.value = resp.data.list
                    // Any exception thrown while building or sending the tracking event is
                    // swallowed, so the list already emitted is unaffected.
                    try {
                        // A null workUserType is sent as kind 0, which leaves markKind at its
                        // previous value inside markWorkCard.
                        markWorkCard(
                            ids = ItemMarkUtils.initialize().getUserInfoIds(resp.data.list),
                            kind = workUserType ?: 0,
                            city_code = ItemMarkUtils.initialize().getCities(cityCode),
                            workTypes = ItemMarkUtils.initialize().getSelectWorkId(workTypeId ?: ""),
                            type = ItemMarkUtils.initialize().getMarkType(sort),
                            index = currentPage
                        )
                    } catch (e: Exception) {

                    }
                } else if (currentPage > 1) {
                    // A response that is unsuccessful or has no data rolls the page back, except
                    // on page 1. Example: a failed request for page 3 leaves currentPage at 2.
                    --currentPage
                }
            }, {
                //请求失败页面页数
                if (currentPage > 1) {
                    // Same rollback on a stream error, so a load-more can be retried.
                    --currentPage
                }
            }).also { add(it) }
    }

    fun getWorkerInfoAndLatestReviewed(refreshData: RefreshWorkTypeCityBean? = null) {
        // When the user is not logged in, nothing is requested and the filter LiveData keeps its
        // old value.
        if (!UserManager.isLogin()) {
            return
        }
        // Must be reset before both subscriptions start, or counts left from an earlier pair would
        // trigger the filter build too early or never.
        apiInvokeCount = 0
        WorkRelatedRepository.getMyInfoAndLastJobInfo()
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                _mWorkerInfo = resp.data
                // Published before the filter is processed, so observers see the new user info
                // first.
                _mWorkerInfoLiveData.value = resp.data
                dealWorkerInfoAndLatestReviewed(refreshData)
            }, {
                // The error path also counts, so one failed request still lets the filter be built
                // from whatever data is available.
                dealWorkerInfoAndLatestReviewed(refreshData)
            }).also { add(it) }

        WorkerListRepository.getLatestReviewed(UserManager.getUserId())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                _mLatestReviewed = resp.data
                // Stores the latest reviewed project, then counts this callback toward the two
                // needed.
                dealWorkerInfoAndLatestReviewed(refreshData)
            }, {
                dealWorkerInfoAndLatestReviewed(refreshData)
            }).also { add(it) }
    }

    /**
     * Once both callbacks are in, builds cities and work types with this precedence: refreshData,
     * then the reviewed project, then stored history, then the first expected entries, then the
     * GPS city (city only). refreshData and project entries are appended together. Example:
     * refreshData city [A] and a project with city B and work type W give cities [A, B] and work
     * types [W], and history is skipped for both lists.
     */
    private fun dealWorkerInfoAndLatestReviewed(refreshData: RefreshWorkTypeCityBean? = null) {
        //只有两个接口回调完毕后才执行处理
        if (++apiInvokeCount == 2) {
            //处理显示优先级：指定城市、工种(有什么传什么) > detail的城市、工种 > history城市、工种 > mine预期城市、工种 > gps城市
            val cities: MutableList<CityDataBean> = mutableListOf()
            val workTypes: MutableList<WorkTypeDto> = mutableListOf()
            // Each refreshData list is copied only when it is non-null and non-empty.
            refreshData?.run {
                city?.run {
                    if (isNotEmpty()) {
                        cities.addAll(city)
                    }
                }
                workType?.run {
                    if (isNotEmpty()) {
                        workTypes.addAll(workType)
                    }
                }
            }
            //detail
            if (_mLatestReviewed?.project != null) {
                //城市
                _mLatestReviewed?.run {
                    project?.run {
                        city?.also {
                            // The project city counts only when both its name and number are
                            // present; city_no becomes the city_code.
                            if (!it.city_name.isNullOrEmpty() && !it.city_no.isNullOrEmpty()) {
                                cities.add(CityDataBean(city_code = it.city_no, city_name = it.city_name))
                            }
                        }
                    }
                }
                //工种
                _mLatestReviewed?.run {
                    project?.run {
                        work_types?.let {
                            if (it.isNotEmpty()) {
                                // Only the first work type of the reviewed project is taken.
                                it[0].let {
                                    workTypes.add(
                                        WorkTypeDto(
                                            code = it.code,
                                            pid = it.pid,
                                            name = it.name,
                                            level = it.level
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }//history
            // Stored selections fall back to empty lists when nothing has been saved.
            val historySelectedCity: List<CityDataBean> =
                SPCompatUtils.getFindWorkerSelectedCity() ?: mutableListOf()
            val historyFilterWorkType: List<WorkTypeDto> =
                SPCompatUtils.getFindWorkerFilterWorkType() ?: mutableListOf()
            // The fallbacks work per list: cities can come from the project while work types still
            // come from history.
            if (cities.isEmpty()) {
                if (historySelectedCity.isNotEmpty()) {
                    cities.addAll(historySelectedCity)
                }
            }
            if (workTypes.isEmpty()) {
                if (historyFilterWorkType.isNotEmpty()) {
                    workTypes.addAll(historyFilterWorkType)
                }
            }

            //expected
            _mWorkerInfo?.run {
                userInfo?.run {
                    if (cities.isEmpty()) {
                        if (!expect_cities.isNullOrEmpty()) {
                            // Only the first expected city is used, and only when no earlier
                            // source supplied one.
                            cities.add(expect_cities[0])
                        }
                    }
                    if (workTypes.isEmpty()) {
                        if (!work_types.isNullOrEmpty()) {
                            // Copies just the first expected work type into a WorkTypeDto.
                            work_types!!.let {
                                WorkTypeDto(
                                    code = it[0].code,
                                    pid = it[0].pid,
                                    name = it[0].name,
                                    level = it[0].level
                                )
                            }.let { workTypes.add(it) }
                        }
                    }
                }
            }
            //mGPSCity
            if (cities.isEmpty()) {
                // GPS fills only the city; a null or empty city code adds nothing, and a missing
                // name becomes "".
                val cityInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
                cityInfo.cityCode?.let {
                    if (it.isNotEmpty()) {
                        cities.add(CityDataBean(city_code = it, city_name = cityInfo.cityName ?: ""))
                    }
                }
            }
            // Emitted even when both lists are empty, so observers must handle an empty filter.
            val filterData = WorkerFilterData(cities, workTypes)
            _mWorkerFilterLiveData.value = filterData
        }
    }

    fun flushFindWorkCard() {
        WorkerListRepository.flushFindWorkCard()
            .compose(LoadingCountProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { resp ->
                    AppMarKEventUtil.initialize().publishBusinessCard(MarkCompatUtil.getMarKatPage(), "refresh", true)
                    if (resp.success()) {
                        // freshType 1 reloads user info and the latest project and shows "刷新成功".
                        // Any other value only shows "找活名片已刷新".
                        if (resp.data.freshType == 1) {
                            getWorkerInfoAndLatestReviewed()
                            JgjCommonToast.instance().showShortToast(getApplication(), "刷新成功", 1)
                        } else {
                            JgjCommonToast.instance().showShortToast(getApplication(), "找活名片已刷新", 1)
                        }
                    } else {
                        // Code 506001 asks the UI for recharge tips instead of publishing a
                        // failure event.
                        if (resp.code == 506001) {
                            //余额不足
                            _mRechargeTipsLiveData.value = true
                        } else {
                            AppMarKEventUtil.initialize().publishBusinessCard(MarkCompatUtil.getMarKatPage(), "refresh", false)
                        }
                    }
                }, {
                    AppMarKEventUtil.initialize().publishBusinessCard(MarkCompatUtil.getMarKatPage(), "refresh", false)
                }
            ).also {
                add(it)
            }
    }

    //获取名片工种
    fun getPublishWorkerCardInfo() {
        // No error callback is given; failures are handled only by the composed tip transformers.
        CommonRepository.getWorkerInfo()
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.success()) {
                    resp.data.let {
                        if (it.isJsonObject) {
                            val array = it.asJsonObject["work_type"]?.asJsonArray
                            _mCompletedWorkTypeLiveData.value = array != null && array.size() > 0
                        }
                    }
                }
            }).also { add(it) }

    }

    //分享 / 修改项目
    fun getProDetail(
        pid: String,
        proCityCode: String? = null,
        proAddress: String? = null,
        workType: String? = null,
        showProperties: Boolean? = false,
        getWorkTypeProperties: Boolean? = false,
        isShare: Boolean = false,
        projectInfo: MyPublishRecruitBean.ProjectListBean? = null
    ) {
        WorkRelatedRepository.getRecruitmentDetail(
            pid = pid,
            proCityCode = proCityCode,
            proAddress = proAddress,
            workType = workType,
            isShowProjectSalary = showProperties,
            isWorkTypeSalary = getWorkTypeProperties
        ).observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe({ response ->
                if (!isShare) {
                    // When not sharing, the modify page opens only if the detail request
                    // succeeded.
                    if (response.success()) {
                        openModifyPublishRecruitmentPage(response.data)
                    }
                } else {
                    val proInfoFindWorkerShare =
                        if (response.success() && response.data.project != null) {
                            JsonProxy.instance().toJson(response.data.project)
                        } else {
                            ""
                        }
                    // The published-project JSON is "" when no projectInfo was passed.
                    val proInfoPublishedShare = if (projectInfo == null) {
                        ""
                    } else {
                        JsonProxy.instance().toJson(projectInfo)
                    }

                    // Nothing is shared if no IFindWorkerService provider is registered.
                    ServiceHelper.getServiceProvider(IFindWorkerService::class.java)?.doShareAction(
                        proInfoPublishedShare!!,
                        proInfoFindWorkerShare!!
                    )
                }
            }).also { add(it) }
    }

    // 跳转到修改招工信息页面
    fun openModifyPublishRecruitmentPage(data: WorkDetailRepo) {
        WorkModifyRecruitUtil.actionModifyPublishRecruitmentActivity(data)

    }

    private fun doStickyNextAction() {
        //刷新列表页
        getWorkerInfoAndLatestReviewed()
        _mShowStickyTipsLiveData.value = true
    }

    fun removePrecisePid(pid: String) {
        // The stored value is a JSON list of pids kept under key "precise_pid" in "jlongg".
        val pidsJson = DataStoreProxy.instance().getValue("precise_pid", "", "jlongg")
        if (pidsJson.isNotEmpty()) {
            val list = JsonProxy.instance().jsonToList(pidsJson, String::class.java)
            // A pid that is not stored causes no write and no reload.
            if (!list.contains(pid)) {
                return
            }

            list?.remove(pid)
            val json = JsonProxy.instance().toJson(list)
            DataStoreProxy.instance().putValue("precise_pid", json, "jlongg")
            // Reloads user info and the latest project only after the shortened list has been
            // saved.
            getWorkerInfoAndLatestReviewed()
        }
    }


    //取消项目的预约置顶
    fun cancelSubscribeSticky(pid: Int) {
        // Cancels a booked sticky by sending the "offline" action; on success, reloads data and
        // shows a toast.
        com.torlanex.workimpl.ui.sticky.setStickyStatus(pid, "offline")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe({ resp ->
                if (resp.success()) {
                    getWorkerInfoAndLatestReviewed()
                    JgjCommonToast.instance().showShortToast(getApplication(), "预约置顶已取消！", 1)
                }
            }).also { add(it) }
    }

    fun deletePublishedJob(pid: Int) {
        // On success, reloads user info and the latest project; a failure shows only the
        // transformer tips.
        JobRepository().deletePublishedJob(pid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    getWorkerInfoAndLatestReviewed()
                }
            }).also { add(it) }
    }

    //设置置顶状态
    fun setStickyStatus(pid: Int, action: String) {
        com.torlanex.workimpl.ui.sticky.setStickyStatus(pid, action)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe({ resp ->
                if (resp.success()) {
                    // Only the action "resume" gets the success text; every other action gets the
                    // cancel text.
                    val text = if (action == "resume") "置顶成功！" else "取消置顶成功！"
                    JgjCommonToast.instance().showShortToast(getApplication(), text, 1)
                    getWorkerInfoAndLatestReviewed()
                }
            }).also { add(it) }
    }

    //数据埋点
    //kind 筛选条件 1-all；2-person；3-group；4-assault
    private fun markWorkCard(ids: IntArray, kind: Int, city_code: Array<String>, workTypes: IntArray, type: Int, index: Int) {
        // Kinds 1 to 4 map to "all", "person", "group" and "assault". Any other value, such as 0,
        // keeps the previous markKind.
        if (kind == 1) {
            markKind = "all"
        } else if (kind == 2) {
            markKind = "person"
        } else if (kind == 3) {
            markKind = "group"
        } else if (kind == 4) {
            markKind = "assault"
        }
        // A sort type of 0 is reported as 2; other types are sent unchanged.
        AppMarKEventUtil.initialize().searchWorkCardByCities(
            "/find/worker",
            markTitle,
            ids,
            markKind,
            city_code,
            workTypes,
            if (type == 0) 2 else type,
            isInit,
            index
        )
        // Cleared so the next event carries no title unless a new one is set.
        markTitle = null
    }

    /**
     * Persists between events, so an unmapped kind reuses the last name sent.
     */
    private var markKind = "all"

    /**
     * Passed to every search tracking event as is; this class never changes it, so callers must
     * set it.
     */
    var isInit = true

    /**
     * Latest reviewed project of the current user, read by dealWorkerInfoAndLatestReviewed for the
     * city and first work type.
     */
    private var _mLatestReviewed: WorkDetailRepo? = null

    //新人有礼活动检测
    fun checkFactorNewGift(){
        // Requests only when the setup config marks the new-gift activity as valid; otherwise
        // nothing is emitted.
        if(SetupConfigManager.getNewGiftActivityValid()){
            com.torlanex.workimpl.repo.checkFactorNewGift(2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).showSystemError(this).subscribe {
                if(it.success() && it.data!=null){
                     // postValue is used, so the value reaches observers on a later main-thread
                     // pass.
                     _mCheckFactorNewGiftLiveData.postValue(it.data)
                }
            }.also { add(it) }
        }

    }
}
