/*
 * Backs the conversation screen: each public method starts one network request through a
 * repository or API service and posts the result into a private MutableLiveData that the screen
 * reads through a read-only LiveData getter. Every subscription is registered with add() so it is
 * tied to this ViewModel. The input-area status is derived rather than fetched: a MediatorLiveData
 * recomputes it whenever the call-button JSON, the last recommend/invitation message or the
 * recruitment detail changes. Several one-shot values are cleared to null by a matching method
 * (finishJobRecommend, speedDialPrivilegesDialogShowed, onInfoCompletionGuideConsume) after the
 * screen has handled them, so the same event is not handled twice.
 */
package com.torlanex.jlongg.main.msg

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.jlongg.main.bean.CheckUserExchangeWorkCard
import com.torlanex.jlongg.main.bean.ExChangeWechatBean
import com.torlanex.jlongg.main.bean.GroupDiscussionInfo
import com.torlanex.jlongg.main.bean.MessageBean
import com.torlanex.jlongg.main.bean.MessageExtend
import com.torlanex.jlongg.main.bean.RecommendWorkerBasis
import com.torlanex.jlongg.main.bean.WorkSignUpHandleBean
import com.torlanex.jlongg.work.bean.JobDetailMessage
import com.torlanex.jlongg.work.bean.WorkerDetailMessage
import com.torlanex.jlongg.work.net.NApiOfMessageCompat
import com.torlanex.workimpl.bean.dto.req.JobDetailReq
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.repo.WorkerRepository
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.bean.EconomicalBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 会话页ViewModel
 */
class ConversationViewmodel(application: Application) : EasyAndroidViewModelKt(application) {

    private var _recommendBasis: MessageBean? = null

    private val _recruitmentDetailLive = MutableLiveData<WorkDetailRepo>()

    /**
     * Second value of the Pair is the manual flag passed to prepareRecommendJob;
     * finishJobRecommend resets the whole value to null.
     */
    private val _workerDetailForRecommendLive = MutableLiveData<Pair<WorkerDetailBean, Boolean>>()

    val workerDetailForRecommendLive: LiveData<Pair<WorkerDetailBean, Boolean>>
        get() = _workerDetailForRecommendLive

    /**
     * Filled by both branches of prepareRecommendWorker, on success and on error; second value is
     * the caller's manual flag.
     */
    private val _jobDetailForRecommendLive = MutableLiveData<Pair<RecommendWorkerBasis,Boolean>>()

    val jobDetailForRecommendLive: LiveData<Pair<RecommendWorkerBasis,Boolean>>
        get() = _jobDetailForRecommendLive

    /**
     * True unless the recruitment's notice_flag is 2, 3 or 6, the same set parseInputStatus treats
     * as no longer recruiting.
     */
    private val _recruitmentOnlineLive = MutableLiveData<Boolean>()

    val recruitmentOnlineLive: LiveData<Boolean>
        get() = _recruitmentOnlineLive

    /**
     * Null when the request fails, is unsuccessful or returns an empty project_list, so observers
     * see one "nothing" value for all three cases.
     */
    private val _myRecruitItemBeanList = MutableLiveData<List<MyRecruitItemBean>?>()

    val mRecruitItemBeanList: LiveData<List<MyRecruitItemBean>?>
        get() = _myRecruitItemBeanList

    /**
     * Internal rather than private, so other code in the module can post to it directly; the same
     * holds for the other internal fields below.
     */
    internal val _workSignUpHandleBean = MutableLiveData<WorkSignUpHandleBean>()

    val workSignUpHandleBean: LiveData<WorkSignUpHandleBean>
        get() = _workSignUpHandleBean

    private val _speedDialPrivilegesLive = MutableLiveData<ActivityCustomConfigsBean>()

    val speedDialPrivilegesLive: LiveData<ActivityCustomConfigsBean>
        get() = _speedDialPrivilegesLive

    private val _userWorkDetail = MutableLiveData<WorkerDetailBean>()

    val userWorkDetail: LiveData<WorkerDetailBean>
        get() = _userWorkDetail

    internal val _toastTipsContent = MutableLiveData<String>()

    val toastTipsContent: LiveData<String>
        get() = _toastTipsContent

    internal val _changePhoneMessageBen = MutableLiveData<MessageBean>()

    /**
     * Starts as null; querySpeedDialPrivilegeAvailable posts Pair(quickCall, pubQuickCall), either
     * of which may be null.
     */
    private val _boughtSpeedDialPrivilegeLive = MutableLiveData<Pair<EconomicalBean?,EconomicalBean?>?>(null)


    val boughtSpeedDialPrivilegeLive: LiveData<Pair<EconomicalBean?,EconomicalBean?>?>
        get() = _boughtSpeedDialPrivilegeLive


    /**
     * May receive null when the chosen privilege has no expireTime; buySpeedDialPrivilegeRecent
     * forces it to true.
     */
    private val _speedDialPrivilegeAvailableLive = MutableLiveData<Boolean>()

    val speedDialPrivilegeAvailableLive: LiveData<Boolean>
        get() = _speedDialPrivilegeAvailableLive

    val changePhoneMessageBen: LiveData<MessageBean>
        get() = _changePhoneMessageBen

    private val _exChangeWechatBean = MutableLiveData<ExChangeWechatBean>()

    val exChangeWechatBean: LiveData<ExChangeWechatBean>
        get() = _exChangeWechatBean

    /**
     * Holds the call-button response data as text; parseInputStatus parses it as JSON and reads
     * only has_contact.
     */
    private val _callPhoneShowButtonText = MutableLiveData<String>()

    val callPhoneShowButtonText: LiveData<String>
        get() = _callPhoneShowButtonText

    /**
     * Null whenever the greeting request fails, has no data, or the data lacks a "content" field
     * or is not valid JSON.
     */
    private val _jobWorkerGreeting = MutableLiveData<String?>()

    val jobWorkerGreeting:LiveData<String?>
        get() = _jobWorkerGreeting

    /**最近一条推荐/邀请消息，作为输入区状态计算的依据*/
    private val _lastRecommendOrInvitationMessage = MutableLiveData<MessageBean?>()
    /**
     * 输入区状态，first：has_contact，second：提示文案
     */
    private val _inputAreaStatusLive = MediatorLiveData<Pair<Boolean, String?>?>()

    /**是否需要完善资料引导*/
    internal val _needsInfoCompletionGuideLive = MutableLiveData<RespRoot<InfoCompleteGuideResp>?>(null)

    /**
     * Null means nothing to show; a value with code -1 is the placeholder posted when the scene-3
     * request fails.
     */
    val needsInfoCompletionGuideLive: LiveData<RespRoot<InfoCompleteGuideResp>?>
        get() = _needsInfoCompletionGuideLive
    /**
     * 输入区状态：first：has_contact，second：提示文案
     */
    val inputAreaStatusLive: LiveData<Pair<Boolean, String?>?>
        get() = _inputAreaStatusLive


    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below the four LiveData fields mergeDate touches; placed above them, addSource would
     * receive uninitialized fields.
     */
    init {
        mergeDate()
    }
    internal val _exchangeCheckWorkCard = MutableLiveData<CheckUserExchangeWorkCard>()

    internal val _exchangeWorkCardMessageLive = MutableLiveData<MessageBean>()
    val exchangeCheckWorkCard: LiveData<CheckUserExchangeWorkCard>
        get() = _exchangeCheckWorkCard
    val exchangeWorkCardMessageLive: LiveData<MessageBean>
        get() = _exchangeWorkCardMessageLive
    /**
     * 数据合并处理
     */
    private fun mergeDate() {
        //通话按钮信息变动影响输入区
        _inputAreaStatusLive.addSource(_callPhoneShowButtonText) {
            // Each source recomputes from its new value plus the current value of the other two,
            // so whichever source arrives last produces a status that reflects all three.
            _inputAreaStatusLive.postValue(
                parseInputStatus(
                    it,
                    _lastRecommendOrInvitationMessage.value,
                    _recruitmentDetailLive.value
                )
            )
        }
        //推荐/邀请消息更改影响输入区
        _inputAreaStatusLive.addSource(_lastRecommendOrInvitationMessage) {
            // Same recomputation, triggered when updateLastRecommendOrInvitationMessage posts a
            // new message.
            _inputAreaStatusLive.postValue(
                parseInputStatus(
                    _callPhoneShowButtonText.value,
                    it,
                    _recruitmentDetailLive.value
                )
            )
        }
        //岗位状态变更影响输入区
        _inputAreaStatusLive.addSource(_recruitmentDetailLive) {
            // Same recomputation, triggered when queryRecruitmentDetail posts the job detail.
            _inputAreaStatusLive.postValue(
                parseInputStatus(
                    _callPhoneShowButtonText.value,
                    _lastRecommendOrInvitationMessage.value,
                    it
                )
            )
        }
    }


    /**
     * 这里处理消息列表最后一条推荐/邀请的有效性
     *
     * @return first：has_contact，second：提示文案；没有 has_contact 时为 null
     */
    private fun parseInputStatus(
        callPhoneDeductCost: String?,
        messageBean: MessageBean?,
        recruitData: WorkDetailRepo?
    ): Pair<Boolean, String?>? {
        // available stays null unless the call-button JSON carries has_contact; a null available
        // makes the whole result null, whatever tips holds.
        var available: Boolean? = null
        var tips: String? = null

        if (!callPhoneDeductCost.isNullOrBlank()) {
            // Malformed JSON or a non-boolean has_contact is swallowed here, leaving available
            // null and the status null.
            try {
                val any = JSONObject(callPhoneDeductCost)
                if (any.has("has_contact")) {
                    available = any.getBoolean("has_contact")
                }
            } catch (e: Exception) {
            }
        }

        // Extension data is parsed from the extend_json string, not from messageBean.extend, so
        // callers that change extend must also re-serialize extend_json, as workerSignUpHandle and
        // setChangePhoneState do.
        val extend = if (!messageBean?.extend_json.isNullOrEmpty())
            JsonProxy.instance().fromJson(messageBean?.extend_json, MessageExtend::class.java)
        else null
        // Example: applyInvite with notice_flag 3 gives the "已招满" tip; notice_flag 1, or no
        // recruitment detail yet, gives the "接受报名邀请" tip. Message types other than applyInvite and
        // applyJob leave tips null.
        if (messageBean?.msg_type == "applyInvite") {
            //邀请
            //notice_flag 为 2、3、6 时岗位已不在招
            tips = if (setOf<Int?>(2, 3, 6)
                    .contains(recruitData?.project?.notice_flag)
            ) {
                "该岗位已招满，快去看看其他正在招的岗位吧"
            } else {
                "接受报名邀请后即可进行沟通"
            }
        } else if (messageBean?.msg_type == "applyJob") {
            //推荐
            if (extend?.apply_job != null && extend.apply_job == 1) {
                //已标记该牛人不合适
                tips = "您已标记该牛人不合适，暂不可发起沟通"
            } else {
                // Reached when apply_job is null, not 1, or the message has no extension data.
                tips = "点击合适按钮后即可进行沟通"
            }
        }
        // Example: call-button data {"has_contact":true} with an applyJob message whose apply_job
        // is 1 yields Pair(true, "您已标记该牛人不合适…"); data without has_contact yields null.
        return available?.run { Pair(this, tips) }
    }


    /**
     * 获取招聘详情
     */
    fun queryRecruitmentDetail(id: String?) {

        // A null or non-numeric id becomes a null id in the request, since toLongOrNull returns
        // null in that case.
        val annotationApiService =
            ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
        annotationApiService.getRecruitmentDetail(JobDetailReq(id?.toLongOrNull()))
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe {
                _recruitmentDetailLive.postValue(it.data)
                // The online flag and the mediator both derive from the same posted data, so keep
                // the 2/3/6 set here in step with parseInputStatus.
                _recruitmentOnlineLive.postValue(
                    !setOf<Int?>(2, 3, 6).contains(it.data?.project?.notice_flag)
                )
            }
            .add()
    }

    /**
     * 获取发布信息结果
     */
    fun getPublishInfoPassed() {

        // The request map is built inside fromCallable, so it is created when the chain is
        // subscribed; it always asks for the first page of 50 with status "1".
        Observable.fromCallable {
            mutableMapOf<String, Any>(
                "job_type" to 0,
                "nextState" to "",
                "pagesize" to 50,
                "pg" to 1,
                "status" to "1"
            )
        }.flatMap {
            CommonRepository.getMyRecruit(it)
        }.loading(this)
            .exceptionSystemOrBusiness()
            .subscribeIo()
            .observeMain()
            .subscribe({
                // An empty list is treated like a failure and posted as null.
                if (it.success() && !it.data?.project_list.isNullOrEmpty()) {
                    _myRecruitItemBeanList.postValue(it.data?.project_list)
                } else {
                    _myRecruitItemBeanList.postValue(null)
                }
            }, {
                _myRecruitItemBeanList.postValue(null)
            })
            .add()
    }

    /**
     * 处理报名状态
     */
    fun workerSignUpHandle(status: Int, messageBean: MessageBean, isSendMsg: Int = 1) {
        // The check runs before any request; a missing extension or a sign_up_id of 0 only shows a
        // toast and sends nothing.
        if (messageBean.extend == null || messageBean.extend.sign_up_id == 0) {
            JgjCommonToast.instance().showShortToast(getApplication(), "报名数据错误，请检查～",-2)
            return
        }

        CommonRepository.workerSignUpHandle(
            messageBean.extend.sign_up_id.toString(),
            status, isSendMsg
        )
            .loading(this)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIoObserveMain()
            .subscribe(
                {
                    // On success the caller's messageBean is changed in place: applyFor updates
                    // apply_for, applyJob updates apply_job, any other type is only re-serialized.
                    // Both extend and extend_json are written so later JSON reads see the new
                    // status.
                    if (it.success()) {
                        val extend = messageBean.extend
                        if ("applyFor" == messageBean.msg_type) {
                            extend.apply_for = status
                        } else if ("applyJob" == messageBean.msg_type) {
                            extend.apply_job = status
                        }
                        messageBean.extend = extend
                        messageBean.extend_json = JsonProxy.instance().toJson(extend)
                        _workSignUpHandleBean.postValue(WorkSignUpHandleBean(messageBean))
                    }
                }, {
                    // Shows the throwable's message in a toast.
                    JgjCommonToast.instance().showShortToast(getApplication(),it.message,-2)
                }
            )
            .add()
    }

    /**
     * 准备推荐人才：岗位方
     */
    fun prepareRecommendJob(manual:Boolean) {
        // Loads the current user's worker detail; failures are ignored, so observers get no value
        // when the request fails.
        WorkerRepository().getWorkerDetail(UserManager.getUserId())
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({
                _workerDetailForRecommendLive.postValue(Pair(it.data,manual))
            }, { })
            .add()
    }

    /**
     * 准备推荐牛人：工人
     */
    fun prepareRecommendWorker(groupId: String?, msg: MessageBean?, manual:Boolean) {
        // Group-type messages (proDetail or proDetailSpecial) carry a job and are resolved to its
        // recruitment detail; any other message is treated as carrying a worker.
        var isGroup = msg?.msg_type == "proDetailSpecial" || msg?.msg_type == "proDetail"
        if (isGroup){
            Observable.fromCallable {
                msg
            }.observeOn(Schedulers.io())
                .flatMap { recruitmentMessage ->
                    val jobMessage = try {
                        recruitmentMessage?.msg_prodetails?.run {
                            JsonProxy.instance().fromJson(this, JobDetailMessage::class.java)
                        }
                    }catch (e:Exception){ null }

                    // Only a job message with a pid triggers the detail request, sent with
                    // committed = true.
                    if (jobMessage?.pid != null){
                        ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                            .getRecruitmentDetail(JobDetailReq(jobMessage.pid?.toLongOrNull(), committed = true))
                            .map { resp ->
                                RecommendWorkerBasis().apply {
                                    // Keeps tags of type 0 and joins their labels with
                                    // joinToString's default ", " separator, unlike the "," used
                                    // in the worker branch.
                                    workTypes = resp.data?.project?.tags?.filter { it.type == 0 }?.joinToString { it.label }
                                    cities = resp.data?.project?.city?.city_no
                                    pid = resp.data?.project?.pid
                                }
                            }
                    }else Observable.fromCallable {
                        RecommendWorkerBasis()
                    }
                }.compose(LoadingCountProcessTransformer(this))
                .subscribeOn(Schedulers.io())
                .subscribe({
                    _jobDetailForRecommendLive.postValue(Pair(it,manual))
                },{
                    _jobDetailForRecommendLive.postValue(Pair(RecommendWorkerBasis(),manual))
                }).add()
        }else {
            // The uid comes from msg_prodetails when it parses as a WorkerDetailMessage; blank or
            // unparseable details fall back to groupId, then to an empty string.
            val uid = try {
                msg?.msg_prodetails?.let {
                    if (it.isNotBlank()){
                        JsonProxy.instance().fromJson(it, WorkerDetailMessage::class.java)
                    }else null
                }
            }catch (e:Exception){ null }
            WorkerRepository().getWorkerDetail(uid?.uid ?: groupId ?: "")
                .map { resp ->
                    RecommendWorkerBasis().apply {
                        val workTypes = resp.data?.workTypes?.filterNotNull() ?: emptyList()
                        val workTypesForPartTime =
                            resp.data?.workTypePartTime?.filterNotNull() ?: emptyList()
                        // Full-time and part-time types are merged, deduplicated by code keeping
                        // the first seen, and their labels joined with ",". Example: full-time
                        // [code 1] and part-time [code 1, code 2] give two labels.
                        this.workTypes = workTypes.plus(workTypesForPartTime).distinctBy { it.code }.joinToString(",") { it.workTypeLabel() }
                        this.cities = resp.data?.expectCities?.joinToString(",") {
                            it.cityLabel()
                        }
                    }
                }.compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    _jobDetailForRecommendLive.postValue(Pair(it,manual))
                },{
                    _jobDetailForRecommendLive.postValue(Pair(RecommendWorkerBasis(),manual))
                }).add()
        }
    }

    /**
     * 推荐完成后清空记录
     */
    fun finishJobRecommend() {
        // Uses setValue, so it must be called on the main thread; observers then receive null and
        // must ignore it.
        _workerDetailForRecommendLive.value = null
    }

    /**
     * 推荐完成后清空记录
     */
    fun finishWorkerRecommend() {
        // Same as finishJobRecommend, for the job-side recommend value.
        _jobDetailForRecommendLive.value = null
    }

    /**
     * 获取用户报名信息
     */
    fun queryUserWorkStatus(userId: String) {
        WorkerRepository().getWorkerDetail(
            userId).subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({
            // Only a successful response is posted; failures and errors leave userWorkDetail
            // unchanged.
            if (it.success()){
                _userWorkDetail.postValue(it.data)
            }
        }, { }).add()
    }

    /**
     * 获取活动自定义配置
     */
    fun getActivityCustomConfigs() {
        CommonRepository.getActivityCustomConfigs("6")
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Posts data as returned, which may be null.
                _speedDialPrivilegesLive.postValue(it.data)
            }.add()
    }

    fun speedDialPrivilegesDialogShowed() {
        // Posting null marks the dialog as shown, so a re-attached observer does not show it
        // again.
        _speedDialPrivilegesLive.postValue(null)
    }

    /**
     * 通知后台用户立即联系
     */
    fun notifyUserImmediatelyContact(
        groupId: String,
        role: Int
    ) {
        // The response is not read; only the loading state is driven by this call.
        CommonRepository.notifyUserImmediatelyContact(groupId,role)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            }.add()
    }

    /**
     * 更改手机交换状态
     */
    fun setChangePhoneState(
        groupId: String,
        status: Int,
        messageBean: MessageBean
    ) {
        // The third argument is always 0 here.
        CommonRepository.setChangePhoneState(groupId,status,0)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success()) {
                    // The exchange status is written into both extend and extend_json; the message
                    // is posted on success even when it has no extension data.
                    if (messageBean.extend != null) {
                        messageBean.extend.exchange_phone = status
                        messageBean.extend_json = JsonProxy.instance().toJson(messageBean.extend)
                    }
                    _changePhoneMessageBen.postValue(messageBean)
                }
            }.add()
    }

    /**
     * 查询速拨特权是否在有效期内
     */
    fun querySpeedDialPrivilegeAvailable() {
        // BusinessParamUnpackTransformer hands the subscriber the unpacked data, which is why
        // quickCall and pubQuickCall are read directly.
        CommonRepository.getUserRightsInfo()
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe{
                _boughtSpeedDialPrivilegeLive.postValue(Pair(it.quickCall,it.pubQuickCall))
                if (it.quickCall != null){
                    // quickCall wins whenever it is present; its expireTime is compared as
                    // milliseconds.
                    _speedDialPrivilegeAvailableLive.postValue(it.quickCall?.expireTime?.let { expireTime -> expireTime.toLong() > System.currentTimeMillis() })
                }else{
                    // pubQuickCall's expireTime is multiplied by 1000 before the comparison, i.e.
                    // treated as seconds: an expireTime of 100 becomes 100000 ms.
                    _speedDialPrivilegeAvailableLive.postValue(it.pubQuickCall?.expireTime?.let { expireTime -> expireTime.toLong() * 1000 > System.currentTimeMillis() })
                }
            }.add()
    }

    /**
     * 刚购买套餐，默认认为可用
     */
    fun buySpeedDialPrivilegeRecent() {
        // setValue, so it must run on the main thread; the value stands until the next
        // querySpeedDialPrivilegeAvailable result replaces it.
        _speedDialPrivilegeAvailableLive.value = true
    }

    fun updateWorkerInfo(exChangeWechatBean: ExChangeWechatBean) {
        // On success the caller's bean is posted back unchanged.
        CommonRepository.updateWorkerInfo(exChangeWechatBean.wechat)
            .loading(this)
            .exceptionSystemOrBusiness()
            .subscribe {
                if (it.success()) {
                    _exChangeWechatBean.postValue(exChangeWechatBean)
                }
            }.add()

    }

    /**
     * 是否需要完善资料引导。
     * @param scene 场景，为 3 时显示加载并回调结果
     * @param groupId 会话编号
     * @param beUid 未使用
     */
    fun needsInfoCompletionGuide(scene: Int?, groupId: Long?, beUid: Long?) {
        // The third argument is always null; beUid is not forwarded.
        var observable = CommonRepository.needsInfoCompletionGuide(scene, groupId, null)
        // Only scene 3 counts toward the loading indicator.
        if (scene == 3){
            observable = observable.compose(LoadingCountProcessTransformer(this))
        }
        observable
            .subscribeOn(Schedulers.io())
            .subscribe({
                // For other scenes the request is still sent but its result is dropped.
                if (scene == 3){
                    _needsInfoCompletionGuideLive.postValue(it)
                }
            },{
                if (scene == 3){
                    // A failed scene-3 request posts a synthetic response with code -1 so the
                    // screen still receives an answer.
                    _needsInfoCompletionGuideLive.postValue(RespRoot<InfoCompleteGuideResp>().apply { code = -1 })
                }
            }).add()
    }

    fun onInfoCompletionGuideConsume() {
        // Resets to null after the screen has handled the guide.
        _needsInfoCompletionGuideLive.postValue(null)
    }

    fun getUserMsgDetailCallButton(
        groupId: String,
        role: Int
    ) {
        CommonRepository.userMsgDetailCallButton(groupId,role)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success() && it.data != null) {
                    // data is stored via toString; parseInputStatus can only read has_contact if
                    // that text is valid JSON.
                    _callPhoneShowButtonText.postValue(it.data.toString())
                } else {
                    // Posting null also drives the mediator, which then produces a null input
                    // status.
                    _callPhoneShowButtonText.postValue(null)
                }
            }.add()
    }

    /**
     * 请求招呼语
     */
    fun requestJobWorkerGreeting(uid: String, roleType:Int) {
        (if (roleType == 7){
            // Role type 7 fetches the job greeting without a uid; any other role fetches the
            // worker greeting for uid.
            CommonRepository.getJobGreeting()
        }else{
            CommonRepository.getWorkerGreeting(uid)
        }).loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success() && it.data != null) {
                    try {
                        // The greeting is the "content" string of the data's text parsed as JSON.
                        val jsonObject = JSONObject(it.data.toString())
                        if (jsonObject.has("content")){
                            _jobWorkerGreeting.postValue(jsonObject.getString("content"))
                        }else{
                            _jobWorkerGreeting.postValue(null)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        _jobWorkerGreeting.postValue(null)
                    }
                } else {
                    _jobWorkerGreeting.postValue(null)
                }
            }.add()
    }

    fun queryLastRecommendOrInvitationMessageFromLocal(groupId: String) {

    }

    fun updateLastRecommendOrInvitationMessage(message: MessageBean) {
        // Triggers the mediator's recomputation of the input-area status.
        _lastRecommendOrInvitationMessage.postValue(message)
    }

    /**
     * 查询工种证件交换校验信息
     */
    fun getUserExchangeCheckWorkCard(
        userType: Int,
        groupId: String,
        checkType: Int,
        status: Int,
        messageBean: MessageBean?
    ) {
        CommonRepository.getUserExchangeCheckWorkCard(userType, groupId, checkType)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success() && it.data != null) {
                    // Converts the untyped data by serializing it and parsing it back as
                    // CheckUserExchangeWorkCard.
                    val checkUserExchangeWorkCard = JsonProxy.instance()
                        .fromJson(JsonProxy.instance().toJson(it.data), CheckUserExchangeWorkCard::class.java)
                    if (checkUserExchangeWorkCard != null){
                        // status and message come from the caller, not from the server, so the
                        // observer receives the request context with the check result.
                        checkUserExchangeWorkCard.status = status
                        checkUserExchangeWorkCard.message = messageBean
                        _exchangeCheckWorkCard.postValue(checkUserExchangeWorkCard)
                    }
                }else{
                    // An unsuccessful response or missing data posts the server message for the
                    // screen to show as a toast.
                    _toastTipsContent.postValue(it.msg)
                }
            }.add()
    }

    /**
     * 创建 用户 交换 记录
     */
    fun createUserExchangeRecord(map: Map<String,Any>){
        // The response is not read; only the loading state is driven.
        CommonRepository.createUserExchangeRecord(map)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

            }.add()
    }

    /**
     * 同意/拒绝 用户工种证件交换
     */
    fun agreeOrRejectUserExchange(map: Map<String, Any>, messageBean: MessageBean) {
        CommonRepository.agreeOrRejectUserExchange(map)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success()){
                    // Requires map to hold a "status" value whose text converts with toInt; the
                    // message is changed in place and then posted.
                    messageBean.is_agree = map["status"].toString().toInt()
                    _exchangeWorkCardMessageLive.postValue(messageBean)
                }else{
                    _toastTipsContent.postValue(it.msg)
                }
            }.add()
    }

    /**
     * 是否有 pub_type 大于 0 的岗位
     */
    fun isEnterpriseWorkType(data: List<MyRecruitItemBean>?): Boolean {
        // Null or empty input returns false without looping.
        if (data.isNullOrEmpty()) return false
        data.forEach {
            // Returns on the first entry with pub_type above 0.
            if (it.pub_type > 0){
                return true
            }
        }
        return false
    }

    /**
     * Initialized after the init block; mergeDate does not use it.
     */
    private val mWorkTypeService: WorkTypeService = WorkTypeService(application)

    private val _hasPrecinctWorkTypeA = MutableLiveData<Boolean>()

    val hasPrecinctWorkTypeA: LiveData<Boolean>
        get() = _hasPrecinctWorkTypeA
    fun isEnterpriseWorkTypeForA(data: List<MyRecruitItemBean>) {
        // Collects every level-1 work type tag of every item, converting each with toInt.
        val workType = arrayListOf<Int>()
        data.forEach { bean ->
            bean.lv1_work_type_tags?.forEach {
                workType.add(it.toInt())
            }
        }

        // With no tags nothing runs and hasPrecinctWorkTypeA keeps its previous value.
        if (workType.isNotEmpty()){
            // 判断是否含有 precinctCate 为 A 的工种
            Observable.create<Boolean> { emitter ->
                workType.forEach {
                    // Looks up each work type through WorkTypeService on the io scheduler.
                    val info = mWorkTypeService.aboutWorkType(it)
                    if (info != null && info.self.precinctCate != null){
                        if ("A" == info.self.precinctCate){
                            // Emits true once per matching work type and never emits false or
                            // completes, so with no match the LiveData is simply not updated.
                            emitter.onNext(true)
                        }
                    }
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { hasA ->
                    _hasPrecinctWorkTypeA.postValue(hasA)
                }
                .add()
        }
    }

    private val _proInfoList=MutableLiveData<List<GroupDiscussionInfo>>()
    val proInfoList:LiveData<List<GroupDiscussionInfo>>
        get() = _proInfoList

    /**
     * 获取项目群组
     */
    fun getProChatList(){
        // Both subscription and observation are on io, which is why results go through postValue.
        ApiManager.getAnnotationApiService(NApiOfMessageCompat::class.java)
            .getProChatList()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                // A failed response or a missing list posts null; errors raised by the chain are
                // ignored.
                if (it.success() && it.data?.list!=null){
                    _proInfoList.postValue(it.data?.list)
                }else{
                    _proInfoList.postValue(null)
                }
            },{
            }).add()
    }
}
