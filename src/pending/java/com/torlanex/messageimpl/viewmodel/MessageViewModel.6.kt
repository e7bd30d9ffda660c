package com.torlanex.messageimpl.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.message.impl.net.MApiOfMessage
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.dto.ExtendInfo
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.uitls.ConversationWorkTools
import com.jz.basic.network.ApiManager
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail
import com.jz.worki.iservice.IRecruitmentService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewModel : EasyAndroidViewModelKt() {

    companion object

    private val mHttpMessageRepository = HttpMessageRepository()
    /**
     * This can be null. Every use goes through ?., so without the service every detail query
     * yields null.
     */
    private val mRecruitmentServer = ARouter.getInstance().navigation(IRecruitmentService::class.java)

    private val _lastUserMessageLive = MutableLiveData<MessageInfoBean?>()

    //会话信息
    private val _conversationInfoLive = MutableLiveData<GroupInfoBean?>()

    //岗位详情
    private val _recruitmentLive = MutableLiveData<IRecruitmentDetail?>()

    //简历详情
    private val _resumeLive = MutableLiveData<IResumeDetail?>()

    /**
     * Holds (resume, manual). A null value means no recommendation is pending, and Pair(null,
     * manual) means the check ran but produced nothing.
     */
    private val _recommendJobBasisLive = MutableLiveData<Pair<IResumeDetail?, Boolean>?>()

    fun requestRecruitment(groupInfo: GroupInfoBean?) {
        val groupPid = groupInfo?.extendInfo?.pid
        (if (groupPid != null && groupPid != 0L) {
            //群聊扩展中有岗位pid字段(非0才使用)
            Observable.fromCallable { groupPid }
        } else {
            // Role 2 makes the current user the service side and beUid the worker, and role 1
            // swaps them. Any other role sends both uids as null.
            val serviceStateUid: Long?
            val workerStateUid: Long?
            when (groupInfo?.roleType) {
                2 -> {  //boss
                    serviceStateUid = UserManager.getUserId().toLongOrNull()
                    workerStateUid = groupInfo.beUid
                }
                1 -> {   //工人
                    serviceStateUid = groupInfo.beUid
                    workerStateUid = UserManager.getUserId().toLongOrNull()
                }
                else -> {
                    serviceStateUid = null
                    workerStateUid = null
                }
            }
            //接口获取岗位pid
            ApiManager.getAnnotationApiService(MApiOfMessage::class.java)
                    .queryRecruitmentId(serviceStateUid, workerStateUid)
                    .map { resp ->
                        //解析出岗位id
                        resp.getApiDataObject(Long::class.java)
                    }
        }).flatMap { pid: Long?->
            //根据岗位id查询岗位详情或者新建空岗位详情
            Observable.fromCallable {
                // A missing or zero pid builds an empty recruitment detail instead of querying, so
                // observers still get an object to edit.
                if (pid == null || pid == 0L) {
                    mRecruitmentServer?.createRecruitmentDetail()
                } else {
                    mRecruitmentServer?.queryRecruitmentDetail(pid)
                }?.apply {
                    //设置工人uid
                    worker(workerUid = groupInfo?.beUid)
                }?.apply {
                    // requestNoArgSettings runs only when readContacted() is below 1. Both apply
                    // blocks are skipped when the service returned no detail.
                    if (readContacted() < 1) {
                        requestNoArgSettings()
                    }
                }
            }
        }.subscribeOn(Schedulers.io())
                .subscribe({ detail ->
                    //设置岗位详情对象
                    _recruitmentLive.postValue(detail)
                    // Logs readContacted() after the detail has been posted.
                    logE("======_recruitmentLive=======${detail?.readContacted()}")
                }, {
                    //查询失败，置空
                    _recruitmentLive.postValue(null)
                }).apply {
                    //订阅生命周期
                    add(this)
                }
    }

    fun requestResume(id: Long?) {
        // A null or zero id returns at once and leaves the previous resume value in place.
        if(id==null||id==0L){
            return
        }
        Observable.fromCallable{
            mRecruitmentServer?.queryResumeDetail(id)
        }.subscribeOn(Schedulers.io())
            .subscribe({
                    _resumeLive.postValue(it)
                }, {
                    //查询失败
                    _resumeLive.postValue(null)
            }).apply {
                //订阅生命周期
                add(this)
            }
    }

    fun setConversationInfo(conversation: GroupInfoBean?) {
        // postValue delivers later, so a value read right after this call may still be the old
        // conversation.
        _conversationInfoLive.postValue(conversation)
        queryWorkCardAlreadyDisplayed(conversation?.groupId)
    }

    fun updateLastMessageForAsapSnakeBar(lastMessage: MessageInfoBean?) {
        _lastUserMessageLive.postValue(lastMessage)
    }

    //推荐工作
    fun recommendJob(manual: Boolean, lastMessage: MessageInfoBean?) {
        val uid = UserManager.getUserId().toLongOrNull()
        // LiveData.value is assigned directly, so this early path must run on the main thread.
        // Manual requests clear the state, and automatic ones report Pair(null, false).
        if (uid == null || uid == 0L) {
            if (manual) {
                _recommendJobBasisLive.value = null
            } else {
                _recommendJobBasisLive.value = Pair(null, false)
            }
        } else {
            //在后台线程中获取数据
            Observable.fromCallable {
                var ifCanRecommend = true
                if (!manual) {
                    // These reads see only values already delivered. A postValue from
                    // setConversationInfo or requestRecruitment that is still queued is not
                    // visible yet.
                    val conversationInfoBean = _conversationInfoLive.value
                    //岗位信息
                    val rep = _recruitmentLive.value
                    //岗位状态，无岗位时按1处理
                    val recruitState: Int = rep?.readRecruitState() ?: 1
                    //是否可以回聘
                    val canHire = recruitState == 1
                    ifCanRecommend = ConversationWorkTools.checkIfRecommendJob(conversationInfoBean?.groupId, conversationInfoBean?.roleType, lastMessage, canHire)
                }
                ifCanRecommend
            }.map { ifCanRecommend: Boolean ->
                if (ifCanRecommend) {
                    //当前用户的简历
                    val resumeDetail = mRecruitmentServer?.queryResumeDetail(id = uid)
                    Pair(resumeDetail, manual)
                } else {
                    //无效工作简历
                    Pair(null, manual)
                }
            }.subscribeOn(Schedulers.io())
                    .compose(LoadingCountProcessTransformer(this))
                    .subscribe({ pair ->
                        _recommendJobBasisLive.postValue(pair)
                    }, {
                        // On failure the manual flag is still reported, so observers can tell an
                        // error from finishRecommendJob's null.
                        _recommendJobBasisLive.postValue(Pair(null, manual))
                    }).apply {
                        add(this)
                    }
        }
    }

    //推荐工作完成
    fun finishRecommendJob() {
        // Null resets the state so a later recommendation is not taken for an old one.
        _recommendJobBasisLive.postValue(null)
    }

    private val _recommendWorkerBasisLive = MutableLiveData<Pair<IRecruitmentDetail?, Boolean>?>()

    //推荐工人
    fun recommendWorker(manual: Boolean, lastMessage: MessageInfoBean?) {
        //存在pid大于0的岗位时使用该岗位
        _recruitmentLive.value.let { detail ->
            var workerPid = detail?.readPid()
            // A non-positive pid counts as no recruitment, and the current resume is then used to
            // build one.
            if (workerPid != null && workerPid <= 0) workerPid = null
            if (workerPid != null) {
                detail
            } else {
                //没有岗位，则根据简历创建
                _resumeLive.value?.let { createRecommendWorkerByResume(it) }
            }
        }.let { recruitment ->
            if (recruitment == null) {
                // Same convention as recommendJob: null for manual, Pair(null, false) for
                // automatic.
                if (manual) {
                    _recommendWorkerBasisLive.value = null
                } else {
                    _recommendWorkerBasisLive.value = Pair(null, false)
                }
            } else {
                //在后台线程中获取数据
                Observable.fromCallable {
                    //手动时可以直接推荐
                    if (manual) {
                        // Manual requests skip the recommendation check.
                        true
                    } else {
                        //工人推荐逻辑
                        val conversationInfoBean = _conversationInfoLive.value
                        ConversationWorkTools.checkIfRecommendWorker(conversationInfoBean?.groupId, conversationInfoBean?.roleType, lastMessage)
                    }
                }.map { ifCanRecommend: Boolean ->
                    if (ifCanRecommend) {
                        Pair(recruitment, manual)
                    } else {
                        Pair(null, manual)
                    }
                }.subscribeOn(Schedulers.io())
                         .compose(LoadingCountProcessTransformer(this))
                         .subscribe({ pair ->
                    _recommendWorkerBasisLive.postValue(pair)
                }, {
                    // Errors still carry the manual flag, as in recommendJob.
                    _recommendWorkerBasisLive.postValue(Pair(null, manual))
                }).apply {
                    add(this)
                }
            }
        }
    }

    /**
     * 更新群支付属性
     * */
    fun updateGroupAttributeForPay(groupInfo: GroupInfoBean?) {
        // A missing groupId is written as 0 and a missing isPay as 0.
        viewModelScope.launch(Dispatchers.IO) {
            DBMsgConversationRepository.getInstance()
                .updateGroupAttributeForPay(groupInfo?.groupId ?: 0L, groupInfo?.extendInfo?.isPay ?: 0)
        }
    }

    /**
     * 是否需要信息完善引导弹窗
     * @param scene 会话场景
     * */
    fun needsInfoCompletionGuide(scene: Int?, beUid: Long?, groupId: Long?) {
        CommonRepository.needsInfoCompletionGuide(scene, beUid, groupId)
            .let {
                //场景3时显示加载状态
                if (scene == 3) {
                    // Only scene 3 shows the loading state, and other scenes run without it.
                    it.compose(LoadingCountProcessTransformer(this))
                } else {
                    it
                }
            }.subscribeOn(Schedulers.io())
             .subscribe()
             .apply {
                 add(this)
             }
    }

    //推荐工人完成
    fun finishRecommendWorker() {
        _recommendWorkerBasisLive.postValue(null)
    }

    //关闭
    private val _asapCloseByManualLive = MutableLiveData(false)
    fun closeAsapByManual() {
        // Assigns value directly, so this must be called on the main thread.
        _asapCloseByManualLive.value = true
    }

    /**
     * 更新群属性
     * @param groupInfo 需要更新的群信息实体
     * */
    fun updateServiceGroupAttribute(groupInfo: GroupInfoBean) {
        // group_id is always sent, with 0 when absent. pid and is_pay are sent only when positive
        // and scene only when non-empty, so zero or empty values never reach the request.
        val body = mutableMapOf<String, Any>(
            "group_id" to (groupInfo.groupId ?: 0L),
        ).apply {
            groupInfo.extendInfo?.pid?.let { pid ->
                if (pid > 0) {
                    this["pid"] = pid
                }
            }
            groupInfo.extendInfo?.scene?.let { scene ->
                if (scene.isNotEmpty()) {
                    this["scene"] = scene
                }
            }
            (groupInfo.extendInfo?.isPay ?: 0).let { isPay ->
                if (isPay > 0) {
                    this["is_pay"] = isPay
                }
            }
            put("testhcs", "message_activity")
        }
        // If the repository returns null, nothing is subscribed and nothing is added.
        mHttpMessageRepository.updateGroupAttribute(body)
            ?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe { resp: RespRoot<ExtendInfo?> ->
                //更新成功时同步群属性
                if (resp.success()) {
                    //更新群支付等字段
                    updateGroupAttributeForPay(groupInfo)
                    //更新群扩展内字段
                    DBMsgConversationRepository.getInstance()
                        .updateGroupAttributeForPid(groupInfo.groupId ?: 0L, groupInfo.extendInfo?.pid ?: 0L)
                }
            }?.apply {
                add(this)
            }
    }
}
