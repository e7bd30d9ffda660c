/*
 * Backs a find-worker screen: it loads the recruiter's active postings, pages through a worker
 * list, turns voice-recognition results and the work-type tree into selections, fetches and
 * submits uninterested reasons, and loads marketing cards and rights info. Most calls build an
 * RxJava chain from a repository, pass it through exceptionSystemOrBusiness and toastException,
 * subscribe it via subscribeIo or subscribeOn and observe it on the main thread, register it with
 * add(), and publish the result to a LiveData the screen observes. Paging state (_currentPage,
 * sessionId, _repeated) is shared between successive getWorkerList calls, so a refresh call must
 * come before any load-more call.
 */
package com.torlanex.workimpl.ui.findworker

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.torlanex.workimpl.bean.dto.resp.MarketingCardsForRecruiterDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.databus.bean.FindWorkerFilterTerm
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.torlanex.workimpl.util.MarketingCardTools
import com.torlanex.workimpl.util.mark.ItemMarkUtils
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.jz.basic.network.ApiManager
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 找工人的ViewModel
 */
class FindWorkerV2ViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Sent as the title of the analytics event in markWorkCard; it stays null until setMarkTitle
     * is called.
     */
    private var markTitle: String? = null

    fun setMarkTitle(title: String?) {
        markTitle = title
    }
    /**
     * Passed as-is to the analytics event; nothing in this class changes it, so the caller decides
     * when it turns false.
     */
    var isInit: Boolean = true
    /**
     * Keeps the last kind label, because kinds other than 0 to 3 reuse the previous value in
     * markWorkCard.
     */
    private var markKind = "all"
    /**
     * Reset to null on refresh and replaced by the server's session_id after every successful
     * page, then sent with the next load-more request.
     */
    private var sessionId: String? = null
    /**
     * One-based page number. It is raised before a load-more request and lowered again on failure,
     * never below 1.
     */
    private var _currentPage = 1
    val currentPage: Int
        get() = _currentPage
    /**
     * Set once the repeat filler has been emitted. Nothing here clears it, so the filler appears
     * at most once per ViewModel instance.
     */
    private var _repeated = false
    var mMyRecruitList = MutableLiveData<MyRecruitBean>()
    /**
     * First value is true only when the posting's vip_deadline has not passed.
     */
    var mMyRecruitJobLiveData = MutableLiveData<Pair<Boolean, MyRecruitItemBean?>>()
    /**
     * First value is true only when the list is repeated filler built from data already shown, not
     * a server page.
     */
    val mWorkerListLiveData = MutableLiveData<Pair<Boolean, List<WorkerEntity>?>>()
    val mVoiceInputLiveData = MutableLiveData<Pair<CityDataBean?,List<WorkTypeDto>>>()
    val mUninterestedReasonLiveData = MutableLiveData<Pair<WorkerEntity, List<UninterestedReasonBean>>>()
    val mSubmitUninterestedReasonLiveData = MutableLiveData<WorkerEntity>()
    private val _mWorkTypeV2PoLiveData: MutableLiveData<ArrayList<WorkTypeV2Po>> = MutableLiveData()
    val mWorkTypeV2PoLiveData: LiveData<ArrayList<WorkTypeV2Po>> = _mWorkTypeV2PoLiveData

    private val _annualPlanLiveData = MutableLiveData<UserRightsInfoBean>()
    val annualPlanLiveData: LiveData<UserRightsInfoBean> = _annualPlanLiveData

    /**
     * 获取我正在招聘中的数据
     */
    fun getPublishRecruit(loading: Boolean = false) {
        // Always asks for page 1 with 50 items and status "8", regardless of caller.
        var observable = CommonRepository.getMyRecruit(page = 1, pagesize = 50, isPublish = true, status = "8")
        if (loading) {
            // The loading indicator is added only when the caller asks for it.
            observable = observable.compose(LoadingCountProcessTransformer(this))
        }
        observable
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIo()
            .observeMain()
            .subscribe({ response ->
                mMyRecruitList.postValue(response.data.copy(project_list = response.data.project_list?.filter { !it.lv3_work_type_tags.isNullOrEmpty() }?.take(20)?.toList()))
            }, {
                // Null on error lets observers treat the failure like having no postings.
                mMyRecruitList.postValue(null)
            }).add()
    }

    /**
     * 找工人列表
     * @param workTypeCode String 工种code
     * @param cityCode String 城市code, 城市集合请用逗号分隔
     * @param sort Int 排序
     * @param userType Int 用户类型
     * @param pid Int pid
     * @param isRefresh Boolean 是否下拉刷新
     * @param listData List<WorkerEntity>? 当前已有的列表数据
     */
    fun getWorkerList(
        workTypeCode: String? = null,
        cityCode: String? = null,
        sort: Int = 1,
        userType: Int? = null,
        pid: Int? = null,
        isRefresh: Boolean = true,
        tabPosition:Int = -1,
        listData: List<WorkerEntity>? = null,
        requestEmploymentType: Int? = null,
        filters:Map<String,String> = emptyMap(),
        repeat:Boolean,
    ) {
        var observable: Observable<RespRoot<WorkerListEntityResult>>
        if (isRefresh) {
            _currentPage = 1
            sessionId = null
            // Every refresh publishes the current filter term on the data bus before the request
            // is made.
            WorkDataBusManager.postFindWorkerFilterTerm(FindWorkerFilterTerm(cityCode,workTypeCode,userType,pid,tabPosition))
            // A refresh always requests page 1 with a null session and shows a loading indicator;
            // load-more requests show none.
            observable = WorkerListRepository.getFindWorkerList(cityCode, workTypeCode, sort, userType, _currentPage, pid = pid, sessionId = sessionId, requestEmploymentType = requestEmploymentType,filters = filters)
                .compose(LoadingCountProcessTransformer(this))
        } else {
            // Incremented before the request so the new page number goes out; the error paths
            // below undo it.
            _currentPage++
            observable = WorkerListRepository.getFindWorkerList(cityCode, workTypeCode, sort, userType, _currentPage, pid = pid, sessionId = sessionId, requestEmploymentType = requestEmploymentType,filters = filters)
        }
        observable.map {
            if (it.success() && it.data != null && it.data.list != null && it.data.list!!.isNotEmpty()) {
                // Every non-empty page fires an analytics event with the worker ids, filters and
                // current page.
                val ids = ItemMarkUtils.initialize().getUserInfoIds(it.data.list)
                markWorkCard(ids, userType ?: 0, ItemMarkUtils.initialize().getCities(cityCode), ItemMarkUtils.initialize().getSelectWorkId(workTypeCode ?: ""), ItemMarkUtils.initialize().getMarkType(sort), _currentPage)
                // Duplicate removal runs only for pages after the first and only when the caller
                // passed its current list.
                if (_currentPage != 1) {
                    if (!listData.isNullOrEmpty()) {
                        // Replaces the page in place with workers whose uid is not among the last
                        // 2000 shown entries.
                        it.data.list = workListDeWeight(it.data.list!!, listData)
                    }
                }
            }
            it
        }.exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIo()
            .observeMain()
            .subscribe({ response ->
                val data = response.data
                val success = response.success()
                if (success && data != null) {
                    // An empty page may be replaced by repeated filler, depending on the server
                    // config and the repeat flag.
                    if (response.data.list.isNullOrEmpty()) {
                        val config = SetupConfigManager.getFindWorkerRepeat()
                        val minPage = config?.min
                        val maxPage = config?.max
                        val repeatNum = config?.count
                        // The last page that returned data; for example, if page 5 comes back
                        // empty, page 4 is checked against min..max. The counter itself is not
                        // lowered here.
                        val currentPage = _currentPage - 1
                        // Filler is considered only when all three config values exist and the
                        // caller passed repeat = true.
                        if (minPage != null && maxPage != null && repeatNum != null && repeat){
                            if (currentPage in minPage..maxPage){
                                // Once filler has been shown, a later empty page is emitted as an
                                // ordinary end of list.
                                if (_repeated){
                                    mWorkerListLiveData.value = false to response.data.list
                                }else{
                                    // Drops marketing cards (layoutType 2, as built in
                                    // getMarketingCards) so only workers are repeated.
                                    val dataResult = listData?.filter { it.layoutType != 2 }
                                    val newData = mutableListOf<WorkerEntity>()
                                    // Appends repeatNum copies; for example, 10 workers and a
                                    // count of 3 give 30 entries. A null listData yields an empty
                                    // list still flagged true.
                                    kotlin.repeat(repeatNum){
                                        newData.addAll(dataResult ?: emptyList())
                                    }
                                    mWorkerListLiveData.value = true to newData
                                    _repeated = true
                                }
                            }else{
                                mWorkerListLiveData.value = false to response.data.list
                            }
                        }else{
                            mWorkerListLiveData.value = false to response.data.list
                        }
                    }else{
                        mWorkerListLiveData.value = false to response.data.list
                    }
                    // The session is saved on every successful response, including empty pages.
                    sessionId = response.data.session_id
                } else {
                    // On a failed business response the page is rolled back so the same page is
                    // requested again.
                    if (_currentPage>1)_currentPage--
                    mWorkerListLiveData.value = false to emptyList()
                }
            }, {
                // Same rollback for transport or other errors, and observers get an empty
                // non-filler list.
                if (_currentPage>1)_currentPage--
                mWorkerListLiveData.value = false to emptyList()
            }).add()
    }

    /**
     * Maps kind 0 to 3 onto fixed labels, keeping the previous label for any other value. It sends
     * the analytics event with type 0 changed to 2 and any other type unchanged, and index set to
     * the page just loaded.
     */
    private fun markWorkCard(ids: IntArray, kind: Int, city_code: Array<String>, workTypes: IntArray, type: Int, index: Int) {
        markKind = when (kind) {
            0 -> {
                "all"
            }

            1 -> {
                "person"
            }

            2 -> {
                "group"
            }

            3 -> {
                "assault"
            }

            else -> {
                markKind
            }
        }
        (AppMarKEventUtil.initialize().searchWorkCardByCities("/find/worker", markTitle, ids, markKind, city_code, workTypes, if (type == 0) 2 else type, isInit, index))
    }

    /**
     * 拼接语音识别的模板内容
     */
    fun getVoiceRecognizerTemplateContent(cityCodes: String?, selectWorkTypeList: List<WorkTypeDto>?): String {
        val cityNames = mutableListOf<String>()
        // The comma-separated parts are passed on unchanged as the city list. A null or empty
        // string gives an empty list.
        if (!cityCodes.isNullOrEmpty()) {
            if (cityCodes.contains(",")) {
                cityNames.addAll(cityCodes.split(","))
            } else {
                cityNames.add(cityCodes)
            }
        }
        // Work types without a name are skipped.
        val workNames = selectWorkTypeList?.filter { !it.name.isNullOrEmpty() }?.mapNotNull { it.name }?.toList()
        return VoiceRecognizerDialogHelper.getTemplateContent(workNames ?: emptyList(), cityNames)
    }

    /**
     * 处理语音识别入口的随机数据
     */
    fun handleRecognitionResultRandomData(resultBean: VoiceRecognizerResultBean) {
        // Picks a city from the recognized city list through the helper.
        var selectCityData: CityDataBean? = VoiceRecognizerDialogHelper.getRecognitionResultRandomCityData(resultBean.cityList, 2)
        val selectWorkTypeList = arrayListOf<WorkTypeDto>()
        // 只取第一个识别出的工种
        resultBean.workTypeList?.firstOrNull()?.let {
            // Only id and name are copied into the new selection object.
            WorkTypeDto().apply {
                this.id = it.id
                this.name = it.name
                selectWorkTypeList.add(this)
            }
        }
        // Nothing is posted when neither a city nor a work type was recognized.
        if (selectCityData == null && selectWorkTypeList.isEmpty()) return
        mVoiceInputLiveData.postValue(selectCityData to selectWorkTypeList)
    }

    /**
     * 根据pid获取发布的招工信息
     */
    fun getPublishInfoByPid(pid: Int) {
        // A pid of 0 is ignored and nothing is emitted.
        if (pid == 0) return
        // The parameter map is built on subscription and asks for one posting filtered by the
        // given pid.
        Observable.fromCallable {
            mutableMapOf<String, Any>(
                "job_type" to 0,
                "nextState" to "",
                "pagesize" to 1,
                "pg" to 1,
                "pids" to pid,
                "status" to "8"
            )
        }.flatMap {
            CommonRepository.getMyRecruit(it)
        }.exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIo()
            .observeMain()
            .subscribe {
                if (it.success() && it.data != null && !it.data?.project_list.isNullOrEmpty()) {
                    // vip_deadline is compared with the current time in Unix seconds, and a
                    // missing deadline counts as 0, so it is false. For example, a deadline of
                    // 1000 against 999.4 seconds now gives true.
                    val ok = (it.data?.vip_deadline ?: 0L) >= System.currentTimeMillis() / 1000

                    // Only the first returned posting is used.
                    mMyRecruitJobLiveData.postValue(ok to it.data?.project_list!![0])
                } else {
                    // Observers get false to null when the posting is missing or the response
                    // failed.
                    mMyRecruitJobLiveData.postValue(false to null)
                }
            }.add()
    }

    //根据ID获取详情，并跳转修改视图
    fun getDetail(pid: Int) {
        // Loads the posting with the edit and copy flags, then opens the modify screen on success.
        // Failures produce only the toast.
        WorkRelatedRepository.getRecruitmentDetail(pid.toString(), isEdit = true, isCopy = true)
            .subscribeOn(Schedulers.io())
            .exceptionSystemOrBusiness()
            .toastException(this)
            .compose(LoadingCountProcessTransformer(this))
            .observeMain()
            .subscribe {
                if (it.success() && it.data != null) {
                    WorkModifyRecruitUtil.actionModifyPublishRecruitmentActivity(data = it.data)
                }
            }.add()
    }

    /**
     * 获取是否显示完善信息新手指引弹窗配置
     */
    fun getGuidePerfectConfig() {
        CommonRepository.getRawSystemConfigByKey("guide_position_n")
            .subscribe({
                // The config is stored only when sys_value is non-empty. Errors are swallowed by
                // the empty handler.
                if (it.success() && it.data != null && !it.data.configs?.guide_position_n?.sys_value.isNullOrEmpty()) {
                    SetupConfigManager.saveGuidePerfectConfig((it.data.configs?.guide_position_n?.sys_value
                        ?: "0").toInt())
                }
            }, { }).add()
    }

    //按已有数据最后2000条的uid去重
    private fun workListDeWeight(
        serviceData: List<WorkerEntity>,
        adapterData: List<WorkerEntity>
    ): List<WorkerEntity> {
        // Only the last 2000 shown entries are checked, and entries without a uid are left out of
        // the set.
        val users =
            adapterData.takeLast(2000).map { it.user_info?.uid }.filterNotNull().toMutableList()
                .toSet()
        // New workers with a null uid are always kept, because the set never contains null.
        return serviceData.filter { !users.contains(it.user_info?.uid) }.toList()
    }

    //获取未感兴趣原因
    fun getWorkerUnInterReason(item: WorkerEntity) {
        val uid = item.user_info?.uid
        val mUid = uid ?: ""
        // Without a uid no request is made and nothing is posted.
        if (mUid.length > 0) {
            WorkerRepository()
                .getWorkerUnInterReason()
                .compose(LoadingCountProcessTransformer(this))
                .subscribeOn(Schedulers.io())
                .exceptionSystemOrBusiness()
                .toastException(this)
                .observeMain()
                .subscribe {
                    if (it.success() && it.data != null) {
                        val list = it.data?.list
                        if (null != list) {
                            // The item is posted with the reasons so the observer knows which card
                            // the dialog belongs to.
                            mUninterestedReasonLiveData.value = item to list
                        }
                    }
                }.add()
        }
    }

    //提交不感兴趣原因
    fun submitUninterestedReason(item: WorkerEntity, reason: UninterestedReasonBean) {
        // A missing uid or city code falls back to "0".
        val uid = item.user_info?.uid ?: "0"
        val cityCode = item.user_info?.expect_addr?.code ?: "0"
        // The city code is sent as a one-element Int list.
        val userInfo = listOf(cityCode.toInt())
        val cityArr = item.user_info?.expect_addr_arr
        val workTypeCode = item.work_info?.map { it.code }
        val workInfo = item.work_info?.map { it.name }
        // A null or zero reason id is sent as 2.
        val reasonTypeCode = if (reason.id != null && reason.id != 0) {
            listOf(reason.id)

        } else {
            listOf(2)
        }
        // A workTypeId of 0 is sent as null instead of a list.
        val reasonWorkTypeCode = if (reason.workTypeId != 0) listOf(reason.workTypeId) else null
        WorkerRepository()
            .submitWorkerUnReason(
                uid,
                userInfo,
                cityArr,
                workTypeCode,
                workInfo,
                reasonTypeCode,
                reasonWorkTypeCode
            )
            .compose(LoadingCountProcessTransformer(this))
            .subscribeOn(Schedulers.io())
            .exceptionSystemOrBusiness()
            .toastException(this)
            .observeMain()
            .subscribe {
                if (it.success()) {
                    // The item is posted back only on success, so observers know which card the
                    // submission applied to.
                    mSubmitUninterestedReasonLiveData.value = item
                }
            }.add()
    }

    //获取工种树
    fun getWorkTypeV2PoList(lastSelectWorkTypeList: MutableList<WorkTypeDto>,workTypeService:WorkTypeService?){
        // Runs on the IO dispatcher, so the result is delivered with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val workType = if (lastSelectWorkTypeList.isNotEmpty()){
                try {
                    // With a previous selection, looks up the subtree for the first selected id.
                    // If that throws, it retries with the default lookup.
                    workTypeService?.findTreeNoteByCode(lastSelectWorkTypeList[0]?.id.toString())
                }catch (e:Exception){
                    workTypeService?.findTreeNoteByCode()
                }
            } else {
                null
            }
            // Falls back to the full tree with its root kept. If the service or the tree is null,
            // nothing is posted.
            val workTypeTree = workType ?: workTypeService?.findTreeV2(keepRoot = true) ?: return@launch
            // The previous selection is passed in so the built list reflects it.
            val list = workTypeTree.getProfessions(lastSelectWorkTypeList)
            _mWorkTypeV2PoLiveData.postValue(list as ArrayList<WorkTypeV2Po>?)
        }
    }

    /**
     * 检查年度计划
     */
    fun checkAnnualPlanBanner() {
        // Posts the rights data on success and null on error.
        CommonRepository.queryRightsInfo(1, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                _annualPlanLiveData.postValue(response.data)
            }, {
                _annualPlanLiveData.postValue(null)
            }).add()
    }

    /**
     * First value is true only right after a successful fetch; the initial value, the reset before
     * each fetch, errors and removals all give false.
     */
    private val _marketingCardsLive = MutableLiveData<Pair<Boolean, List<WorkerEntity>>>(Pair(false, emptyList()))
    val marketingCardsLive: LiveData<Pair<Boolean, List<WorkerEntity>>> = _marketingCardsLive

    /**
     * 获取营销卡片
     */
    fun getMarketingCards(hasRecruiting: Boolean) {
        // Clears the cards before the request so observers never show stale ones while it runs.
        _marketingCardsLive.value = Pair(false, emptyList())
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).getMarketingCardsForRecruiter()
            .compose(BusinessParamUnpackTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val topKeys = setOf("ComboBomb", "FreshPosition", "PinnedPosition")
                // A card is kept only if show() is true and MarketingCardTools reports it cooled.
                // The three top keys also need hasRecruiting; for example, a cooled FreshPosition
                // card is dropped when hasRecruiting is false.
                val newData = list?.list?.mapNotNull { item ->
                    item?.takeIf { it.show() }?.let {
                        if (MarketingCardTools.cooled(it.promotionKey.orEmpty())) {
                            if (!topKeys.contains(it.promotionKey) || hasRecruiting) {
                                // Cards are wrapped as layoutType 2 entries, the same type
                                // getWorkerList removes from filler.
                                WorkerEntity(layoutType = 2, marketingCard = it)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    }
                }

                _marketingCardsLive.value = Pair(true, newData ?: emptyList())
            }, {
                _marketingCardsLive.value = Pair(false, emptyList())
            })
            .add()
    }

    fun removeMarketingCard(key: String?) {
        if (key == null) {
            return
        }
        // The close is recorded through MarketingCardTools before the card leaves the list.
        MarketingCardTools.onMarketingCardClose(key)
        // Removes every card with that key and flags the list false. If there is no current value,
        // the result is an empty list.
        _marketingCardsLive.value = Pair(false, _marketingCardsLive.value?.second?.filter {
            it.marketingCard?.promotionKey != key
        } ?: emptyList())
    }

    /**
     * Shown only when availableCount is missing or at most 0 and enable is 1; a missing enable
     * counts as 2 and hides the card. For example, availableCount 0 with enable 1 is shown, while
     * availableCount 3 is hidden.
     */
    private fun MarketingCardsForRecruiterDto.show(): Boolean {
        return (availableCount ?: 0) <= 0 && (enable ?: 2) == 1
    }

    // 升级VIP
    fun upgradeVip(){
        // Both the result and the error are ignored.
        WorkRepository().upgradeVip()
            .observeMain()
            .subscribe({}, {}).add()
    }
}
