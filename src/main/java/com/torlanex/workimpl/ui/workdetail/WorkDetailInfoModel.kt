/*
 * Loads job detail data, related lists and account flags for a job detail screen, and exposes the
 * results through LiveData fields and one shared flow. Each request is an RxJava chain that reads
 * from a repository or API service, usually switches to the main thread for delivery, and is
 * registered with add so the base view model holds it. Most failures end by posting null or an
 * empty list, so an observer always gets an answer it can render. getJobDetailInfo enriches the
 * detail on the IO thread and then triggers the quick-inquiry list, so that list depends on the
 * detail it just loaded. The company info mediator is wired in init and fed by getEnterpriseInfo.
 */
package com.torlanex.workimpl.ui.workdetail

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.workimpl.bean.MyRecruitRestBean
import com.torlanex.workimpl.bean.ShareBean
import com.torlanex.workimpl.bean.dto.req.JobFavoriteReq
import com.torlanex.workimpl.bean.dto.resp.ResumeDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.dto.resp.WorkerFlashResp
import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.torlanex.workimpl.bean.workdetail.CompanyInfo
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workdetail.WorkDetailIntegralConfig
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.net.NApiOfWork
import com.torlanex.workimpl.repo.EnterpriseSpecialRepository
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.SubscribeRepository
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.network.ApiManager
import com.jz.common.bean.JobTrickBean
import com.jz.common.bean.MiniProgramBean
import com.jz.common.compat.util.RxBus
import com.jz.common.keel.model.dto.ListPack
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.WeChatGroupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.ChannelUtils
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.showBusinessError
import com.jz.scaffold.extension.showLoading
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.iservice.IUserInfoRepositoryService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WorkDetailInfoModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Session value taken from the last mixed job list response and sent back on the next
     * getRecommendFindWork call, so later pages continue the same result set; it stays null until
     * the first successful response.
     */
    private var sess_data: String? = null

    /**
     * Repositories built once per view model; _workTypeService is queried synchronously inside the
     * detail mapping step, which runs on the IO scheduler.
     */
    private val _workerRepo = WorkerRepository()
    private val _workTypeService = WorkTypeService(application)

    /**
     * Receives the loaded detail, or null on any failure, from both getJobDetailInfo and
     * getRecommendWorkDetail.
     */
    var mWorkInfoLiveData = MutableLiveData<WorkDetailRepo?>()
    var mFitJobLiveData = MutableLiveData<List<WorkListEntity>?>()
    private val _userWhoContactedRecruitmentLive = MutableLiveData<List<ResumeDto>>()
    var mCompanyJobList = MutableLiveData<WorkListEntityResult>()
    var mFitWorkerLiveData = MutableLiveData<List<WorkerEntity>?>()
    var mUpdateCollectLiveData = MutableLiveData<Any?>()
    var mWxMiniProgramLiveData = MutableLiveData<MiniProgramBean?>()
    var mWorkEditInfoLiveData = MutableLiveData<WorkDetailRepo>()
    var mDeleteJobLiveData = MutableLiveData<Any?>()

    var mFullTagLiveData = MutableLiveData<Any?>()
    var mStickyLiveData = MutableLiveData<Int?>()
    var mJobFlashLiveData = MutableLiveData<WorkerFlashResp?>()

    var mRefreshWorkLiveData = MutableLiveData<Any?>()
    var showToastLiveData = MutableLiveData<String>()
    var mBackWorkLiveData = MutableLiveData<Boolean?>()

    val reNormalPublish = MutableLiveData<Pair<Long, MyRecruitRestBean>>()

    private val _mCheckFactorNewGiftLiveData = MutableLiveData<CheckFactorNewGiftBean>()
    var mWorkTypesLiveData = MutableLiveData<Pair<String, List<WorkTypeDto>?>>()
    var mJobTrickBottomLiveData = MutableLiveData<List<JobTrickBean>?>()

    val inquireListLiveData = MutableLiveData<MutableList<WorkDetailInquireRepo>?>()

    var sharedData = MutableLiveData<ShareBean?>()
    var configData = MutableLiveData<WorkDetailIntegralConfig?>()

    /**
     * Filled as a side effect of showAddGroup, even when that call returns false; it stays empty
     * until then.
     */
    var mWechatAccount: String = ""

    companion object {
        /**
         * DataStore key holding the epoch-millisecond time at which the free-contacts-used-up
         * dialog was last judged to be shown.
         */
        const val KEY_SHOW_FREE_HAS_RUN_OUT_DIALOG_TIMESTAMP = "key_show_free_has_run_out_dialog_timestamp"
    }

    /**
     * Decides whether to offer joining the group from the detail page. It returns false for an
     * empty config, for a new user who has reached the click limit, for a failed or matching
     * channel lookup, and when either switch is not 1. A config that does not parse becomes null,
     * and that path also ends in false.
     */
    fun showAddGroup(context: Context): Boolean {
        val wxGroupConfig = WeChatGroupConfigManager().config
        if (wxGroupConfig.isEmpty() || wxGroupConfig.length <= 0) {
            return false
        } else {
            // Parse failures are swallowed here on purpose, so a malformed config string behaves
            // like a missing position config further down.
            val customerConfig = try {
                JsonProxy.instance().fromJson(wxGroupConfig, WechatCustomerConfigBean::class.java)
            } catch (e: Exception) {
                null
            }
            val isNewUser = customerConfig?.isNewUser ?: false
            mWechatAccount = customerConfig?.wechatAccountData?.commonConfig?.wechatAccount ?: ""
            // The click limit only applies to new users who also have an account value; other
            // users skip straight to the channel check.
            if (isNewUser && mWechatAccount.isNotEmpty()) {
                val keWechatClickLimit = SetupConfigManager.getKeYWechatGroupClickLimit()
                val habitualWechatClickCount = SetupConfigManager.getJoinWechatGroupClickCount()
                if (habitualWechatClickCount >= keWechatClickLimit) {
                    return false
                }
            }
            // Any exception here, including the non-null assertion failing on a null channel
            // value, returns false from the whole method instead of only setting the flag.
            val isVivoChannel = try {
                val channelValue = ChannelUtils.getChannelValue(context)
                channelValue!!.contains("vivo")
            } catch (e: Exception) {
                return false
            }
            if (isVivoChannel) {
                return false
            }
            // Returns true only when both projectDetailSwitch and wechatCustomerSwitch equal 1; a
            // missing position config ends in false through the elvis.
            return customerConfig?.wechatCustomerPositionConfig?.let {
                if (it.projectDetailSwitch == 1 && customerConfig?.wechatCustomerSwitch == 1) {
                    return true
                } else {
                    return false
                }
            } ?: false
        }
    }

    /**
     * Loads the full recruitment detail for pid and enriches it before it reaches the UI. The map
     * step runs on the IO thread, because subscribeOn applies to the whole chain above observeOn,
     * so the blocking calls inside it do not stall the main thread. After delivery it always calls
     * getWorkDetailFastChatList, which passes the loaded detail only on success.
     */
    fun getJobDetailInfo(pid: Long, pro_city_code: String?, pro_address: String?,
                         work_type: String?, show_properties: Boolean = true,
                         ai_call_free: Boolean? = null, page_type: Int? = null, object_id: String? = null) {
        // The trailing 1 and the fixed null argument are passed through to the repository
        // unchanged; show_properties defaults to true.
        add(WorkRelatedRepository.getRecruitmentDetail(pid.toString(), pro_city_code, pro_address, work_type, show_properties, null,
                ai_call_free, page_type, object_id, 1)
                .map {
                    // A refused answer (no data) goes on as it is, so the page tells the backend's message.
                    if (!it.success() || it.data == null) return@map it
                    // Rights and bind status are fetched with blockingFirst, one after the other,
                    // inside this map. A failure of either is caught and treated as absent, so the
                    // detail is still delivered without those two fields.
                    val rightBean = try { CommonRepository.getUserRightsInfo().loading(this).blockingFirst() } catch (e: Exception) { null }
                    val wxBindBean = try { CommonRepository.getWxBindStatus().blockingFirst() } catch (e: Exception) { null }
                    if (rightBean != null && rightBean.success() && rightBean.data?.economical != null) {
                        it.data?.economicalEquity = rightBean.data.economical
                    }
                    if (wxBindBean != null && wxBindBean.success() && wxBindBean.data != null) {
                        it.data?.bindOfficial = wxBindBean.data.is_bind_official_account()
                    }
                    // Work-type ids come from project tags of type 0, converted to Long and
                    // deduplicated. With tags (type 0, id 5), (type 0, id 5), (type 1, id 9), pids
                    // becomes [5].
                    val pids = it.data.project?.tags?.filter {tag->
                        tag.type == 0
                    }?.map { tag ->
                        tag.id.toLong()
                    }?.distinct() ?: emptyList()
                    // Each owner chain is scanned for its level 1 entry. The project counts as
                    // competitive if any of those entries has isCompetitive equal to true, and
                    // chains without a level 1 entry are skipped.
                    val queryWorkTypeOwnerChains = _workTypeService.queryWorkTypeOwnerChained(pids)
                    it.data.project?.currentIsCompetitive = queryWorkTypeOwnerChains.mapNotNull { pair ->
                        pair.firstOrNull { bean -> bean.level == 1 }
                    }.any { isCompetitive ->
                        isCompetitive.isCompetitive == true
                    }
                    // The flag is set when the service returns fewer work types than ids
                    // requested. For example, pids [3, 5, 7] with only two types found gives true;
                    // an empty pids list gives 0 < 0, which is false.
                    val workTypes = _workTypeService.queryWorkType(pids)
                    it.data.project?.containDeactivatedWorkType = workTypes.size < pids.size
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .loading(this)
                .showSystemError(this)
                .subscribe({
                    // An unsuccessful answer posts null and the backend message. The inquiry list
                    // is then cleared by calling getWorkDetailFastChatList without a detail.
                    if (it.success()) {
                        mWorkInfoLiveData.postValue(it.data)
                        getWorkDetailFastChatList(it.data)
                    } else {
                        mWorkInfoLiveData.postValue(null)
                        showToastLiveData.postValue(it.msg)
                        getWorkDetailFastChatList()
                    }
                },{
                    // On a transport error the detail becomes null and the inquiry list is still
                    // reset, so both observers receive a value.
                    mWorkInfoLiveData.postValue(null)
                    getWorkDetailFastChatList()
                }))
    }

    /**
     * Loads a recommended detail relative to the current pid through the encrypted API service.
     * Like getJobDetailInfo, it attaches rights and bind status inside map, but it does not add
     * work-type flags or trigger the inquiry list. show_loading is forwarded to loading.
     */
    fun getRecommendWorkDetail(pid:Long,show_loading: Boolean = true){
        val map = HashMap<String,Any?>()
        map["current_pid"] = pid
        add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .getRecommendWorkDetail(map)
                .map {
                    // Unlike getJobDetailInfo, the enrichment runs even for unsuccessful
                    // responses; the safe calls on it.data make a null body a no-op.
                    val rightBean = try { CommonRepository.getUserRightsInfo().loading(this).blockingFirst() } catch (e: Exception) { null }
                    val wxBindBean = try { CommonRepository.getWxBindStatus().blockingFirst() } catch (e: Exception) { null }
                    if (rightBean != null && rightBean.success() && rightBean.data?.economical != null) {
                        it.data?.economicalEquity = rightBean.data.economical
                    }
                    if (wxBindBean != null && wxBindBean.success() && wxBindBean.data != null) {
                        it.data?.bindOfficial = wxBindBean.data.is_bind_official_account()
                    }
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .loading(this, show_loading)
                .showSystemError(this)
                .subscribe({
                    if (it.success()) {
                        mWorkInfoLiveData.postValue(it.data)
                    } else {
                        // Code 51028 posts true to mBackWorkLiveData instead of clearing the
                        // detail. Every other failure code posts null. Both paths still post the
                        // backend message as a toast.
                        if(it.code==51028){
                            mBackWorkLiveData.postValue(true)
                        } else {
                            mWorkInfoLiveData.postValue(null)
                        }
                        showToastLiveData.postValue(it.msg)
                    }
                },{
                    mWorkInfoLiveData.postValue(null)
                }))
    }

    /**
     * Posts the matching worker list for pid, or null on failure or error.
     */
    fun getFitWorkerList(pid: Long) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .getFitWorkerList(pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    if (it.success()) {
                        mFitWorkerLiveData.postValue(it.data.list)
                    } else {
                        mFitWorkerLiveData.postValue(null)
                    }
                }, {
                    mFitWorkerLiveData.postValue(null)
                }))
    }

    /**
     * Stops the enterprise job. On success the whole response is posted to mRefreshWorkLiveData as
     * a refresh signal; otherwise the backend message goes to the toast field.
     */
    fun stopEnterpriseWork(pid: Long) {
        val map = HashMap<String, Any?>()
        map["pid"] = pid
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .stopEnterpriseWork(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mRefreshWorkLiveData.postValue(it)
                    } else {
                        showToastLiveData.postValue(it.msg)
                    }
                })
    }

    /**
     * Same success and failure handling as stopEnterpriseWork, for the VIP enterprise open
     * request.
     */
    fun openVipEnterpriseWork(pid: Long) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .openVipEnterpriseWork(pid.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mRefreshWorkLiveData.postValue(it)
                    } else {
                        showToastLiveData.postValue(it.msg)
                    }
                })
    }

    /**
     * Sends the favorite operator code for pid; only a successful answer posts to
     * mUpdateCollectLiveData, and failures are left to showBusinessError.
     */
    fun actionFavorite(pid: Long, operator: Int) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .jobFavorite(pid.toString(), JobFavoriteReq(operator))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showBusinessError(this)
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mUpdateCollectLiveData.postValue(it)
                    }
                })
    }

    /**
     * Posts the mini-program data on success and null on a failed answer.
     */
    fun getWxMiniProgram(){
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).getMiniProgram()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .showBusinessError(this)
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if(it.success()){
                        mWxMiniProgramLiveData.postValue(it.data)
                    }else{
                        mWxMiniProgramLiveData.postValue(null)
                    }
                })
    }

    /**
     * The result is handed straight to SubscribeDetailNavigator; nothing is stored in this view
     * model.
     */
    fun getSubscribeDetail(){
        add(SubscribeRepository.getSubscribeDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .showBusinessError(this)
                .showLoading(this)
                .showSystemError(this)
                .subscribe { SubscribeDetailNavigator(it) })
    }

    fun getEditInfo(pid: Long) {
        // The sixth argument set to true and the other filters left null select the data used for
        // editing; a success posts it to mWorkEditInfoLiveData.
        add(WorkRelatedRepository.getRecruitmentDetail(pid.toString(),null, null, null, null, true,
                null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mWorkEditInfoLiveData.postValue(it.data)
                    } else {
                        showToastLiveData.postValue(it.msg)
                    }
                })
    }

    /**
     * Deletes the published job; mDeleteJobLiveData receives the raw response on success.
     */
    fun deleteJobInfo(pid: Long){
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .deletePublishedJob(pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mDeleteJobLiveData.postValue(it)
                    } else {
                        showToastLiveData.postValue(it.msg)
                    }
                })
    }

    fun setFullTagStatus(pid: Long){
        // Sends status 0 for pid and posts the response on success; failures are left to
        // showBusinessError.
        add(ApiManager.getAnnotationApiService(NApiOfWork::class.java)
                .setFullTagStatus(pid.toString(),0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showBusinessError(this)
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mFullTagLiveData.postValue(it)
                    }
                })
    }

    /**
     * applyStatus is not sent to the server; it is echoed to mStickyLiveData after a successful
     * call, so the screen learns which state to show.
     */
    fun setStickyStatus(pid: Long, onOffStickStatus: String,applyStatus:Int) {
        add(com.torlanex.workimpl.ui.sticky.setStickyStatus(pid,onOffStickStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mStickyLiveData.postValue(applyStatus)
                    } else {
                        showToastLiveData.postValue(it.msg)
                    }
                })
    }

    /**
     * The subscription is observed on the main thread, which is why mCompanyJobList can be set
     * with value rather than postValue.
     */
    fun getCompanyJobList(company_id: Long) {
        val observable = WorkListRepository.getCompanyJobList(company_id)
                .observeOn(AndroidSchedulers.mainThread())
                .showBusinessError(this)
                .showLoading(this)
                .showSystemError(this)
        add(observable.subscribe {
            if (it.success()) {
                mCompanyJobList.value = it.data
            }
        })
    }


    fun getEnterpriseSpecialWorkInfo(cityCode: String? = null, workType: String? = null,_mSpecialId:Long = 0, _workPage:Int = 1) {
        // Requests the special list with a fixed 1 and a page size of 20. The result shares
        // mFitJobLiveData with getRecommendFindWork, so whichever call answers last wins.
        add(EnterpriseSpecialRepository.getEnterpriseSpecialWorkInfo(cityCode, workType,
                _mSpecialId, 1, _workPage, 20)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success() && response.data != null) {
                        mFitJobLiveData.postValue(response.data.list)
                    } else {
                        mFitJobLiveData.postValue(null)
                    }
                },{
                    mFitJobLiveData.postValue(null)
                }))
    }

    /**
     * Loads the next page of recommended jobs for the detail page. It keeps sess_data for paging,
     * tags each entry with it, removes the job being viewed, and drops jobs already shown in
     * adapterListData. There is no observeOn, so results are posted from the IO thread through
     * postValue.
     */
    fun getRecommendFindWork(cityCode: String?, workType: String?, pid: Long, page: Int , adapterListData: List<WorkListEntity>?, from: Int) {
        add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .getFindJobListFromMix(cityCode, workType, sess_data, page, null, 3, from)
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.success() && response.data != null) {
                        sess_data = response.data.sess_data
                        var workList = response.data.list
                        if (!workList.isNullOrEmpty()) {
                            // Tag every entry with the session data and drop the job currently being viewed
                            val iterator = workList.listIterator(workList.size)
                            // Walking backwards from the end lets iterator.remove drop entries
                            // without shifting the ones not yet visited.
                            while (iterator.hasPrevious()) {
                                val entity = iterator.previous()
                                entity.sessData = sess_data
                                if (entity.work_info != null && entity.work_info.pid == pid) {
                                    iterator.remove()
                                }
                            }
                            // The deduplicated list replaces workList only when the adapter
                            // already holds items. An empty adapter keeps the filtered page as it
                            // is.
                            if (!adapterListData.isNullOrEmpty()) {
                                workList = workListDeWeight(adapterListData, workList)
                            }
                        }
                        // An empty or null page is posted unchanged, so observers can tell an
                        // empty page from a failure, which posts null.
                        mFitJobLiveData.postValue(workList)
                    } else {
                        mFitJobLiveData.postValue(null)
                    }
                }, {
                    mFitJobLiveData.postValue(null)
                }))
    }

    /**
     * Returns whether to show the free-contacts-used-up dialog, and records the current time when
     * it does. Calling it twice in one day therefore yields true at most once, so a caller must
     * show the dialog whenever this returns true.
     */
    fun shouldShowFreeHasRunOutDialog(project: WorkDetailProject?):Boolean {
        // The elvis binds tighter than ==, so a null pub_type counts as "0" and yields false.
        // Otherwise all four conditions must hold, for example free_contact_boss_num 1, is_contact
        // 0, free_be_contact_num 0 and no showing yet today.
        val shouldShow = if (project?.pub_type ?: "0" == "0") false
        else project?.let {
            1 == it.free_contact_boss_num &&
                    (it.is_contact == 0) &&
                    lastShowFreeHasRunOutDialogAtYesterday() &&
                    1 > it.free_be_contact_num
        } ?: false

        if (shouldShow) {
            saveShowFreeHasRunOutDialogTimestamp()
        }

        return shouldShow
    }

    // True when the dialog was last shown on an earlier calendar day than today
    private fun lastShowFreeHasRunOutDialogAtYesterday(): Boolean{
        // A missing or unreadable stored value becomes 0. That formats as a date long past, so the
        // first check on a device passes.
        val lastTimestamp: Long = try {
            (DataStoreProxy.instance().getValue(KEY_SHOW_FREE_HAS_RUN_OUT_DIALOG_TIMESTAMP, 0L) as Number).toLong()
        } catch (e: Exception) {
            0L
        }
        val now = System.currentTimeMillis()

        // Both dates are formatted in the default time zone, so "today" follows the device clock
        // and zone. For example, 23:50 yesterday and 00:10 today give different strings and pass.
        val lastDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(lastTimestamp))
        val nowDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(now))

        // now > lastTimestamp rejects a stored time later than the current clock, which keeps the
        // dialog hidden if the clock was set back.
        return now > lastTimestamp && (lastDate != nowDate)
    }

    private fun saveShowFreeHasRunOutDialogTimestamp(){
        DataStoreProxy.instance().putValue(KEY_SHOW_FREE_HAS_RUN_OUT_DIALOG_TIMESTAMP, System.currentTimeMillis())
    }

    /**
     * Removes from list every entry whose pid already appears in dataList. Entries without
     * work_info survive, because mapNotNull leaves null out of existingPids. For example, existing
     * pids [1, 2] and incoming [2, 3, null] give [3, null].
     */
    private fun workListDeWeight(dataList: List<WorkListEntity>, list: MutableList<WorkListEntity>): MutableList<WorkListEntity> {
        return try {
            val existingPids = dataList.mapNotNull { it.work_info?.pid }
            list.filter { !existingPids.contains(it.work_info?.pid) }.toMutableList()
        } catch (e: Exception) {
            e.printStackTrace()
            list
        }
    }

    /**
     * Checks new-gift eligibility with argument 1. Only a successful answer with a non-null body
     * reaches the private LiveData, which is exposed read-only further down.
     */
    fun checkFactorNewGift() {
        val observable = com.torlanex.workimpl.repo.checkFactorNewGift(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showSystemError(this)
        add(observable.subscribe {
            if (it.success()) {
                it.data?.let { checkBean->
                    _mCheckFactorNewGiftLiveData.postValue(checkBean)
                }
            }
        })
    }

    /**
     * Claims the gift bag. On success it shows a success toast and posts the receive event on
     * CommonDataBusManager, so other screens can react; on failure it toasts the backend message.
     */
    fun receiveGiftBag(){
        val observable = com.torlanex.workimpl.repo.receiveGiftBag()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoading(this)
                .showSystemError(this)
        add(observable.subscribe {
            if (it.success()) {
                JgjCommonToast.instance().showShortToast(getApplication<Application>(),"礼包领取成功", 1)
                CommonDataBusManager.postFactorNewGiftReceive()
            }else{
                JgjCommonToast.instance().showShortToast(getApplication<Application>(),it.msg, -2)
            }
        })
    }

    /**
     * Sends a click event carrying the title's public info map plus the seat and plan values.
     */
    fun clickFactorGiftBannerButton(title:String,seat:Int,plan:Int){
        val meerkatMap = getPublicInfoMap(title)
        meerkatMap.append("seat",seat)
        meerkatMap.append("plan",plan)
        AppMarKEventUtil.initialize().clickButton(meerkatMap)
    }


    /**
     * keyWord is not sent to the server; it is paired with the result so the observer can match
     * the answer to the query it made. Failures and errors post a null list with the same keyword.
     */
    fun getWorkTypeById(typeId:String, keyWord:String){
        val observable = ApiManager.getAnnotationApiService(MApiOfWork::class.java).getWorkTypeId(typeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        add(observable.subscribe({
            if(it.success()){
                mWorkTypesLiveData.postValue(Pair(keyWord,it.data.work_types))
            }else{
                mWorkTypesLiveData.postValue(Pair(keyWord,null))
            }
        },{
            mWorkTypesLiveData.postValue(Pair(keyWord,null))
        }))
    }

    /**
     * Reads the raw job_detail_tips_bottom system config and parses its sys_value as a JSON array
     * of JobTrickBean. A null parse result becomes an empty list, and errors are ignored, so
     * nothing is posted in that case.
     */
    fun getDetailTipsBottomData(){
        val observable = CommonRepository.getRawSystemConfigByKey("job_detail_tips_bottom").map {
            JsonProxy.instance().fromJson(it.data?.configs?.job_detail_tips_bottom?.sys_value, Array<JobTrickBean>::class.java)?.toList() ?: emptyList()
        }.subscribeIo().subscribe({
            mJobTrickBottomLiveData.postValue(it)
        }, {
        })
        add(observable)
    }

    /**
     * Loads the quick inquiry prompts only when a detail exists and every listed project condition
     * holds. In every other case, and on error, an empty mutable list is posted, so the list
     * observer always gets a result after a detail load.
     */
    private fun getWorkDetailFastChatList(detail: WorkDetailRepo? = null) {
        val project = detail?.project
        if (detail != null && project != null && !detail.isSelf() && project.is_collect != 1
                && project.is_full_tag != 0 && project.notice_flag != 3
                && project.notice_flag != 6 && detail.jobDetailsChatSwitch
                && project.link_url.isNullOrEmpty()){
            val observable = WorkerListRepository.getWorkDetailFastChatList(project.pid,project.pub_type).subscribeIoObserveMain()
            add(observable.subscribe({
                // Prompts already clicked, those with clicked equal to 1, are filtered out. The
                // result is mutable because postWorkDetailFastChatList later removes items from it
                // in place.
                inquireListLiveData.postValue(it.data?.list?.filter { inquire ->
                    inquire.clicked != 1
                }?.toMutableList() ?: mutableListOf())
            },{
                inquireListLiveData.postValue(mutableListOf())
            }))
        }else{
            inquireListLiveData.postValue(mutableListOf())
        }
    }
    /**
     * Sends the chosen prompt for the project. On success it removes item from the list currently
     * held in inquireListLiveData and posts that same list object again. Errors are swallowed, so
     * the list is left unchanged.
     */
    fun postWorkDetailFastChatList(item: WorkDetailInquireRepo, project: WorkDetailProject){
        val observable = WorkerListRepository.postWorkDetailFastChat(item.id,project.pid)
                .subscribeIo().observeMain().loading(this).exceptionSystemOrBusiness()
        add(observable.subscribe({
            val returnData = inquireListLiveData.value
            returnData?.remove(item)
            inquireListLiveData.postValue(returnData)
        },{

        }))
    }

    /**
     * Republishes the job; on success it posts the pid together with the returned data so the
     * observer knows which job was republished.
     */
    fun rePublishJob(pid: Long) {
        JobRepository().jobRepublish(pid.toString())
            .loading(this)
            .subscribeIo()
            .observeMain()
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribe({
                if (it.success()) {
                    reNormalPublish.postValue(Pair(pid, it.data))
                }
            }, {
            })
            .also {
                add(it)
            }
    }

    /**
     * The industry and category sources feed the mediator wired in assembleCompanyInfo. These
     * fields must stay above the init block, because Kotlin runs property initializers and init
     * blocks in textual order.
     */
    private val _mCompanyIndustriesLiveData = MutableLiveData<List<String>>()
    private val _mCompanyCategoryLiveData = MutableLiveData<String>()
    private val _mCompanyInfoLiveData = MediatorLiveData<Pair<List<String>, String>>()
    val mCompanyInfoLiveData: LiveData<Pair<List<String>, String>>
        get() = _mCompanyInfoLiveData
    /**
     * After wiring, an update to either source re-emits the pair using the latest value of the
     * other. A source still unset is replaced by an empty list or an empty string in
     * handleCompanyInfo.
     */
    private fun assembleCompanyInfo() {
        _mCompanyInfoLiveData.addSource(_mCompanyIndustriesLiveData) { industryNames ->
            handleCompanyInfo(industryNames, _mCompanyCategoryLiveData.value)
        }
        _mCompanyInfoLiveData.addSource(_mCompanyCategoryLiveData) { categoryName ->
            handleCompanyInfo(_mCompanyIndustriesLiveData.value, categoryName)
        }
    }
    private fun handleCompanyInfo(industryNames: List<String>?, categoryName: String?) {
        _mCompanyInfoLiveData.value = Pair(industryNames ?: emptyList(), categoryName ?: "")
    }
    /**
     * Wires the company info mediator and forwards every ShareBean event from RxBus into
     * sharedData for as long as this view model holds the subscription.
     */
    init {
        assembleCompanyInfo()
        add(RxBus.getDefault().toFlowable(ShareBean::class.java).subscribeOn(Schedulers.io()).subscribe {
            sharedData.postValue(it)
        })
    }
    private val _mMyResumeDetail = MutableLiveData<WorkerDetailBean>()
    val mMyResumeDetail: LiveData<WorkerDetailBean>
        get() = _mMyResumeDetail
    val mCheckFactorNewGiftLiveData: LiveData<CheckFactorNewGiftBean>
        get() = _mCheckFactorNewGiftLiveData
    val userWhoContactedRecruitmentLive: LiveData<List<ResumeDto>>
        get() = _userWhoContactedRecruitmentLive


    /**
     * Resolves display names for the company's industries and category through the user info
     * service. When the service provider is absent nothing is requested, and the mediator keeps
     * whatever it last emitted.
     */
    fun getEnterpriseInfo(companyInfo: CompanyInfo?) {
        val userInfoRepository = ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        userInfoRepository?.getIndustryNames(companyInfo?.industries.orEmpty())
                ?.subscribe { industries ->
                    _mCompanyIndustriesLiveData.value = industries
                }
                ?.also { add(it) }
        userInfoRepository?.getCategoryName(companyInfo?.category)
                ?.subscribe { category ->
                    _mCompanyCategoryLiveData.value = category
                }
                ?.also { add(it) }
    }

    /**
     * Joins the non-empty parts with "·": industries joined by "/", then head count, then
     * category. For example, ["A", "B"], "50", "C" gives "A/B·50·C".
     */
    fun getEnterpriseInfoText(industryNames: List<String>, categoryName: String, humanNum: String?): String {
        val companyInfoList = arrayListOf<String>()
        val companyIndustry = industryNames.joinToString("/")
        if (companyIndustry.isNotEmpty()) {
            companyInfoList.add(companyIndustry)
        }
        // A head count of exactly "0" is dropped, and so is null. A value that is not a number,
        // such as "50-99", has toIntOrNull null, which is not 0, so it is kept.
        val finalHumanNum = if (humanNum?.toIntOrNull() != 0)  humanNum?:"" else ""

        if (finalHumanNum.isNotEmpty()) {
            companyInfoList.add(finalHumanNum)
        }

        if (categoryName.isNotEmpty()) {
            companyInfoList.add(categoryName)
        }

        return companyInfoList.joinToString("·")
    }

    /**
     * Loads the current user's worker detail by user id and sets it on the main thread; failures
     * leave the previous value untouched.
     */
    fun getMyResumeDetail() {
        WorkerRepository().getWorkerDetail(UserManager.getUserId())
            .observeMain()
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    _mMyResumeDetail.value = it.data
                }
            }, {
            })
            .also {
                add(it)
            }
    }

    /**
     * Collapses each run of two or more newlines into one; for example, "a\n\n\nb" becomes "a\nb".
     * A null description gives an empty string.
     */
    fun getProDesc(proDesc: String?): String {
        return proDesc?.replace("\n{2,}".toRegex(), "\n") ?: ""
    }

    private val _uninterestedReasonLive = MutableLiveData<List<UninterestedReasonBean>>()
    val uninterestedReasonLive: LiveData<List<UninterestedReasonBean>> = _uninterestedReasonLive

    /**
     * Posts the reason list for the not-interested dialog, using an empty list when the body has
     * none; errors go to SystemErrorConsumer.
     */
    fun requestUninterested() {
        WorkListRepository.getUninterestedDialogReasonList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .exceptionSystemOrBusiness()
                .subscribe({
                    if (it.success()) {
                        _uninterestedReasonLive.postValue(it.data?.list ?: emptyList())
                    }
                }, SystemErrorConsumer(this))
                .also {
                    add(it)
                }
    }

    private val _uninterestedSubmitLive = MutableLiveData<Long>()
    val uninterestedSubmitLive: LiveData<Long> = _uninterestedSubmitLive

    /**
     * Submits a not-interested reason for pid and posts pid back on success, so the screen knows
     * which job to remove.
     */
    fun submitUninterested(pid: Long, reason: UninterestedReasonBean) {
        // A reason without an id, or with id 0, is sent as the fixed list [2]. A workTypeId of 0
        // sends no work-type list at all, while any other value, including null, is wrapped in a
        // one-element list.
        val list: List<Int?> = if(reason.id == null || reason.id == 0){
            listOf(2)
        } else {listOf(reason.id)}
        val workTypeIds:List<Int?>? = if(reason.workTypeId == 0){
            null
        }else{
            listOf(reason.workTypeId)
        }
        WorkListRepository.submitUninterestedReason(pid,list,workTypeIds)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .exceptionSystemOrBusiness()
                .subscribe({
                    if (it.success()) {
                        _uninterestedSubmitLive.value = pid
                    }
                }, SystemErrorConsumer(this))
                .also {
                    add(it)
                }
    }
    /**
     * Reads the activity config for type 5 and then refreshes the job. If the annual consume count
     * is above 0, the refresh is sent with isAnnual set to 1; otherwise with the default 0. Only
     * network errors are reported.
     */
    fun getRefreshAnnualCount(pid: String) {
        CommonRepository.getActivityAnnualConfigs(5)
            .compose(LoadingCountProcessTransformer(this))
            .observeMain()
            .exceptionSystemOrBusiness()
            .subscribe({
                if(it.success()){

                    when {
                        it.data.annualConsumeNum > 0 -> {
                            refreshJob(pid, 1)
                        }

                        else -> {
                            refreshJob(pid)
                        }
                    }
                }
            },SystemErrorConsumer.justNetError(this))
            .also {
                add(it)
            }
    }
    /**
     * Holds the full refresh response on success; the property is internal, so other code in the
     * module can post to it as well.
     */
    internal val _mRefreshedJobLiveData = MutableLiveData<RespRoot<WorkerFlashResp>>()
    val mRefreshedJobLiveData: LiveData<RespRoot<WorkerFlashResp>>
        get() = _mRefreshedJobLiveData

    /**
     * A MutableSharedFlow with default settings has no replay, so an event emitted while no
     * collector is active is lost rather than delivered later.
     */
    private val _launchPageFlow = MutableSharedFlow<Int>()
    val launchPageFlow: MutableSharedFlow<Int>
        get() = _launchPageFlow

    /**
     * Refreshes the job, with isAnnual forwarded from getRefreshAnnualCount. On success the whole
     * response is posted; business errors are shown as tips instead.
     */
    fun refreshJob(pid: String, isAnnual: Int = 0){
        WorkListRepository.refreshJobs(pid, isAnnual)
            .compose(LoadingCountProcessTransformer(this))
            .observeMain()
            .exceptionSystemOrBusiness()
            .subscribe({
                if (it.success()) {
                    _mRefreshedJobLiveData.postValue(it)
                }
            }, {
                if (it is BusinessException) {
                    showTips(TipsPacked(1, -2, it.message ?: "网络错误"))
                    // Code 1003 additionally emits 1 on launchPageFlow. emit suspends, so it is
                    // launched in viewModelScope, which is cancelled together with the view model.
                    if (it.code == 1003) {
                        viewModelScope.launch {
                            _launchPageFlow.emit(1)
                        }
                    }
                }
            }).also {
                add(it)
            }
    }

    fun queryUserWhoContactedRecruitment(pid: Long?) {
        // Asks for page 1 of 20 contacted workers, with the fixed type argument 1. The transformer
        // unpacks the list pack, null items are removed, and an error posts an empty list.
        _workerRepo.getContactWorker(pid, 1, 1, 20)
            .compose(BusinessParamUnpackTransformer<ListPack<ResumeDto>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pack ->
                _userWhoContactedRecruitmentLive.value = pack?.list?.filterNotNull() ?: emptyList()
            }, {
                _userWhoContactedRecruitmentLive.value = emptyList()
            })
            .also {
                add(it)
            }
    }

}
