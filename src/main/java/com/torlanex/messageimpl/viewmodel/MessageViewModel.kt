/*
 * Drives a chat conversation screen: it loads local message pages and server-roamed history,
 * resends and deletes messages, queues image and voice uploads, and runs exchange, recommendation,
 * collect and block requests, publishing each result through a private MutableLiveData exposed as
 * read-only LiveData. Two groups of MediatorLiveData wired in init recompute derived state: the
 * work-card/ASAP card from six sources, and the shortcut and common-phrase lists filtered by a
 * work type taken from the recruitment and resume details. Background work runs either as RxJava
 * chains on Schedulers.io, whose Disposables are handed to add, or as viewModelScope coroutines on
 * Dispatchers.IO, and results from those threads go out through postValue. countMessageTotal
 * stores mExtraLastMsgId, which getLocalMessageList and getRoamMessageList then use as a lower
 * bound, so the count should run before either list is loaded.
 */
package com.torlanex.messageimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.messageimpl.bean.ExChangeWeChatBean
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageCallButtonContact
import com.torlanex.messageimpl.bean.MessageCheckUserExchangeWorkCard
import com.torlanex.messageimpl.bean.MessageEmojiBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.bean.MessageUninterestedReasonBean
import com.torlanex.messageimpl.bean.PersonWorkInfoResumeBean
import com.torlanex.messageimpl.bean.dto.UninterestedWorkerBean
import com.torlanex.messageimpl.bean.vo.ConversationWorkCardOrAsapVo
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.upload.process.UploadTaskProcessManager
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail
import com.jz.worki.iservice.IRecruitmentService
import androidx.lifecycle.viewModelScope
import com.torlanex.messageimpl.uitls.ConversationWorkTools
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.UserInfoBean
import com.torlanex.messageimpl.manager.MessageUserInfoManager
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.torlanex.messageimpl.uitls.MessageShortcutUtils
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.uitls.MessageUtils
import com.jz.basic.log.LogProxy
import com.jz.messageimpl.R
import android.os.Bundle
import com.torlanex.messageimpl.bean.ImageDataInfo
import com.torlanex.messageimpl.bean.LocationDataInfo
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.uitls.EmojiUtils
import com.torlanex.messageimpl.upload.listener.SimpleUploadTaskListener
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.file.FileManagerUtils
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import com.google.gson.Gson
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import java.util.HashMap
import com.torlanex.message.impl.net.MApiOfMessage
import com.torlanex.messageimpl.bean.dto.ExtendInfo
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import androidx.collection.ArrayMap
import com.torlanex.messagei.i.IMessageInWorkService
import com.torlanex.messageimpl.bean.dto.BusinessInfo
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.JsonUtil
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.keel.service.ServiceHelper
import kotlin.Triple
import com.torlanex.messageimpl.repo.DBShieldWordsRepository
import com.jz.basic.tools.date.DateUtils
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.worki.iservice.IUserInfoRepositoryService

/**
 * Built on EasyAndroidViewModelKt; the loading, exception and transformer helpers used below take
 * this instance, and subscriptions are kept by passing their Disposable to add or calling .add()
 * on it.
 */
class MessageViewModel(application: Application) : EasyAndroidViewModelKt(application) {


    /**
     * PAGE_SIZE sets both the page size queried by getLocalMessageList and the divisor in
     * countMessageTotal, so the page count and the pages stay in step; with 45 stored messages
     * there are 3 pages of at most 20.
     */
    companion object {
        /** 分页大小 */
        const val PAGE_SIZE = 20
    }

    /** 额外查本地数据列表最后一条时间ID*/
    private var mExtraLastMsgId: Long? = null

    /** 文件上传进度管理器集合*/
    private val mUploadTaskProcessManagers: MutableList<UploadTaskProcessManager> = mutableListOf()

    /** 消息页仓库配置类*/
    private val mHttpMessageRepository = HttpMessageRepository()

    /** arouter 获取招聘服务*/
    internal val mRecruitmentServer = ARouter.getInstance().navigation(IRecruitmentService::class.java)

    /** 本地消息总数关联数据*/
    private val _mLocalMessageTotalLiveData: MutableLiveData<Int> = MutableLiveData()

    /** 会话聊天记录关联数据*/
    private val _mLocalMessagesLiveData: MutableLiveData<List<MessageInfoBean>> =
        MutableLiveData()

    /** 拉取聊天漫游数据*/
    private val _mRoamMessagesLiveData: MutableLiveData<Pair<Boolean, List<MessageInfoBean>>> =
        MutableLiveData()

    /** 文件图片媒体上传数据关联实体*/
    internal val _mUploadFilesLiveData: MutableLiveData<Pair<Long, Boolean>> =
        MutableLiveData()

    /** emoji表情标识 数据*/
    private val _mEmojisLiveData: MutableLiveData<List<MessageEmojiBean>?> =
        MutableLiveData()

    /** 草稿数据*/
    internal val _mDraftLiveData: MutableLiveData<String> =
        MutableLiveData()

    /** 消息重新发送关联实体*/
    private val _mResendMessageLiveData: MutableLiveData<MessageInfoBean> = MutableLiveData()

    /** 删除消息*/
    private val _mDeleteMessageLiveData: MutableLiveData<String> = MutableLiveData()

    /** 更换微信号弹框内容*/
    private val _exChangeWechatBean = MutableLiveData<ExChangeWeChatBean>()

    /** 电话通话按钮中提交控制信息*/
    private val _mMessageCallButtonContact = MutableLiveData<MessageCallButtonContact>()

    /** ***************************我的求职卡片信息-start******************************/

    /** 当前登录用户下的求职卡片数据*/
    private val _minePostCard = MutableLiveData<PersonWorkInfoResumeBean>()


    /** ***************************我的求职卡片信息-end*******************************/

    /** toast 提示内容*/
    internal val _toastTipsContent = MutableLiveData<String>()

    /** 交换求职动态卡片状态*/
    internal val _exchangeCheckWorkCard = MutableLiveData<MessageCheckUserExchangeWorkCard>()

    /** 已更改微信号信息刷新状态数据*/
    private val _mChangeWechatStateLiveData = MutableLiveData<MessageInfoBean>()

    /** 发起交换微信号码关联展示弹出框*/
    internal val _mShowChangeWechatDialog = MutableLiveData<MessageInfoBean>()

    /** 拉起立即呼通相关 参数*/
    private val _callNowLive =
        MutableLiveData<Triple<Boolean, Boolean, ActivityCustomConfigsBean?>?>()

    /** 消息页中短句数据集合*/
    private val _mMessageShortcutLiveData: MutableLiveData<MutableList<MessageShortcutBean>> =
        MutableLiveData()

    /** 消息页中短句数据集合 融合弹框关闭数据func 高级函数*/
    private val _mShortcutMediatorLiveData: MediatorLiveData<List<MessageShortcutBean>> =
        MediatorLiveData()

    /** 消息页常用语集合*/
    private val _mCommonPhrasesLiveData: MutableLiveData<MutableList<MessageShortcutBean>> =
        MutableLiveData()

    /** 消息页常用语和常用集合 融合弹框关闭数据func 高级函数*/
    private val _mCommonPhrasesMediatorLiveData: MediatorLiveData<List<MessageShortcutBean>> =
        MediatorLiveData()

    /** 移除已关闭的短句、常用语*/
    internal val _mRemoveClosedShortcutsLiveData: MutableLiveData<Int> = MutableLiveData()

    /** 自动发送的消息*/
    private val _mAutoSendMessage: MutableLiveData<String> = MutableLiveData()

    /** 交换求职动态邀请卡内容*/
    internal val _exchangeWorkCardMessageLive: MutableLiveData<MessageInfoBean> = MutableLiveData()

    /** 用户聊天右侧信息数据*/
    internal val _groupInfoBean = MutableLiveData<GroupInfoBean?>()

    /** 用户不感兴趣选择理由数据*/
    private val _mUninterestedReasonLiveData: MutableLiveData<MutableList<MessageUninterestedReasonBean>> =
        MutableLiveData()

    /** 当前公司是否存在图片*/
    private val _mCompanyExistPicLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /** 最后一条收到的聊天消息*/
    private val _lastUserMessageLive = MutableLiveData<MessageInfoBean?>()

    /** 当前登录账户下聊天详情信息数据*/
    internal val _conversationInfoLive = MutableLiveData<GroupInfoBean?>()

    /** 会话中求职动态卡片是否已展示*/
    private val _conversationWorkCardAlreadyDisplayedLive = MutableLiveData<Boolean>()


    /** 招聘详情信息*/
    private val _recruitmentLive = MutableLiveData<IRecruitmentDetail?>()

    /**
     * Filled by requestRecruitment; besides feeding the page, _recruitmentLive is a source of all
     * three mediators, so each post recomputes the work card, the shortcuts and the common
     * phrases.
     */
    val recruitmentLive: LiveData<IRecruitmentDetail?> = _recruitmentLive

    /** 简历详情信息*/
    private val _resumeLive = MutableLiveData<IResumeDetail?>()

    /**
     * Filled by requestResume; like the recruitment detail it is a source of the work-card
     * mediator and of both phrase mediators.
     */
    val resumeLive: LiveData<IResumeDetail?> = _resumeLive

    /** 快速行动中获取推荐工作的基础信息*/
    private val _recommendJobBasisLive: MutableLiveData<Pair<IResumeDetail?, Boolean>?> =
        MutableLiveData()

    /** 快速行动中获取推荐工人的基础信息*/
    private val _recommendWorkerBasisLive: MutableLiveData<Pair<IRecruitmentDetail?, Boolean>?> =
        MutableLiveData()

    /** 标记 ASAP 卡是否被用户手动关闭*/
    private val _asapCloseByManualLive = MutableLiveData(false)

    /** 会话页 动态卡片 ， 自动求职卡片、asap求职卡片*/
    private val _workCardAndAsapLive = MediatorLiveData<ConversationWorkCardOrAsapVo?>()

    /** 会话聊天消息屏蔽过滤词语*/
    private val _shieldWordsList = MutableLiveData<ArrayList<String>>()

    /** 拉黑状态*/
    private val _blockInfo = MutableLiveData<Triple<Boolean, Boolean, Boolean>?>()

    /** 获取用户不感兴趣信息*/
    internal val _mInterestedResultLiveData: MutableLiveData<UninterestedWorkerBean?> =
        MutableLiveData()

    /** 收藏或取消收藏请求结果*/
    private val _mCollectResultLiveData = MutableLiveData<Boolean>()

    /** 内部 RecyclerView 底部遮罩是否可见*/
    internal val _bottomMaskVisible = MutableLiveData<Int>()

    /** 常用语分组条目及其未筛选的子列表*/
    private var mCommonPhraseSource: Pair<MessageShortcutBean, List<MessageShortcutBean>?>? = null

    /**
     * Holds the page count computed by countMessageTotal, not the number of messages.
     */
    val mLocalMessageTotalLiveData: LiveData<Int>
        get() = _mLocalMessageTotalLiveData

    val mLocalMessagesLiveData: LiveData<List<MessageInfoBean>>
        get() = _mLocalMessagesLiveData

    /**
     * First element is the response's success flag; the second is the filtered, sorted message
     * list, empty when the request fails.
     */
    val mRoamMessagesLiveData: LiveData<Pair<Boolean, List<MessageInfoBean>>>
        get() = _mRoamMessagesLiveData

    val mUploadFilesLiveData: LiveData<Pair<Long, Boolean>>
        get() = _mUploadFilesLiveData

    /**
     * Null when EmojiUtils returns no list at all.
     */
    val mEmojisLiveData: LiveData<List<MessageEmojiBean>?>
        get() = _mEmojisLiveData

    val mDraftLiveData: LiveData<String>
        get() = _mDraftLiveData

    /**
     * Carries the message after resendMessage has marked it as sending, before any network call.
     */
    val mResendMessageLiveData: LiveData<MessageInfoBean>
        get() = _mResendMessageLiveData

    /**
     * Carries the clientMsgId of the deleted message.
     */
    val mDeleteMessageLiveData: LiveData<String>
        get() = _mDeleteMessageLiveData

    val exChangeWechatBean: LiveData<ExChangeWeChatBean>
        get() = _exChangeWechatBean

    val mMessageCallButtonContact: LiveData<MessageCallButtonContact>
        get() = _mMessageCallButtonContact

    val minePostCard: LiveData<PersonWorkInfoResumeBean>
        get() = _minePostCard

    val toastTipsContent: LiveData<String>
        get() = _toastTipsContent

    val exchangeCheckWorkCard: LiveData<MessageCheckUserExchangeWorkCard>
        get() = _exchangeCheckWorkCard

    val mChangeWechatStateLiveData: LiveData<MessageInfoBean>
        get() = _mChangeWechatStateLiveData

    val mShowChangeWechatDialog: LiveData<MessageInfoBean>
        get() = _mShowChangeWechatDialog

    /**
     * Holds whether any call right is still usable, the quickCall isNew flag, and a config that
     * callNow leaves null; consumeCallNow resets it to null.
     */
    val callNowLive: LiveData<Triple<Boolean, Boolean, ActivityCustomConfigsBean?>?>
        get() = _callNowLive

    val mMessageShortcutLiveData: LiveData<MutableList<MessageShortcutBean>>
        get() = _mMessageShortcutLiveData

    /**
     * Shortcut list after handleAssembleShortCut filtered it by work type; it stays unset until a
     * shortcut list has been loaded.
     */
    val mShortcutMediatorLiveData: LiveData<List<MessageShortcutBean>>
        get() = _mShortcutMediatorLiveData

    val mCommonPhrasesLiveData: LiveData<MutableList<MessageShortcutBean>>
        get() = _mCommonPhrasesLiveData

    /**
     * Common-phrase list after handleAssembleCommonPhrases filtered it by work type.
     */
    val mCommonPhrasesMediatorLiveData: LiveData<List<MessageShortcutBean>>
        get() = _mCommonPhrasesMediatorLiveData

    /**
     * Any non-null value here makes existClosedShortcutMessages report true without a database
     * query.
     */
    val mRemoveClosedShortcutsLiveData: LiveData<Int>
        get() = _mRemoveClosedShortcutsLiveData

    /**
     * Receives the greeting text chosen in getCommonPhrase.
     */
    val mAutoSendMessage: LiveData<String>
        get() = _mAutoSendMessage

    val exchangeWorkCardMessageLive: LiveData<MessageInfoBean>
        get() = _exchangeWorkCardMessageLive

    val groupInfoBean: LiveData<GroupInfoBean?>
        get() = _groupInfoBean

    val mUninterestedReasonLiveData: LiveData<MutableList<MessageUninterestedReasonBean>>
        get() = _mUninterestedReasonLiveData

    val mCompanyExistPicLiveData: LiveData<Boolean>
        get() = _mCompanyExistPicLiveData

    /**
     * Recomputed by handleWorkCardAndAsap whenever one of its six sources changes.
     */
    val workCardAndAsapLive: LiveData<ConversationWorkCardOrAsapVo?>
        get() = _workCardAndAsapLive

    /**
     * Null means no pending request or a finished one; otherwise the resume (null when
     * recommending is not possible) paired with whether the request was manual.
     */
    val recommendJobBasisLive: LiveData<Pair<IResumeDetail?, Boolean>?>
        get() = _recommendJobBasisLive

    /**
     * Same shape as recommendJobBasisLive, carrying a recruitment detail instead of a resume.
     */
    val recommendWorkerBasisLive: LiveData<Pair<IRecruitmentDetail?, Boolean>?>
        get() = _recommendWorkerBasisLive

    val shieldWordsList: LiveData<ArrayList<String>>
        get() = _shieldWordsList

    /**
     * Holds whether a blocked entry exists and two flags read from canBlockWorker; null when the
     * request fails.
     */
    val blockInfo: LiveData<Triple<Boolean, Boolean, Boolean>?>
        get() = _blockInfo

    val mInterestedResultLiveData: LiveData<UninterestedWorkerBean?>
        get() = _mInterestedResultLiveData

    /**
     * True after a successful collect, false after a successful un-collect; failures leave it
     * unchanged.
     */
    val mCollectResultLiveData: LiveData<Boolean> get() = _mCollectResultLiveData

    /** 内部 RecyclerView 底部遮罩是否可见*/
    val bottomMaskVisible: LiveData<Int> get() = _bottomMaskVisible

    /**
     * Wires the mediators once at construction so every later post to a source reaches them; a
     * MediatorLiveData only pulls from its sources while it has an active observer.
     */
    init {
        assembleWorkCardAndAsap()
        assembleShortcutAndCommonPhrases()
    }

    /**
     * Detaches every upload listener before clearing the list; the anonymous listeners capture
     * this view model, so callbacks from uploads still running would otherwise keep it reachable
     * and keep calling sendUploadFilesLiveData.
     */
    override fun onCleared() {
        super.onCleared()
        with(mUploadTaskProcessManagers) {
            forEach {
                it.setOnUploadTaskListener(null)
            }
            clear()
        }
    }

    /** 组装工作卡片和 ASAP 的数据信息*/
    private fun assembleWorkCardAndAsap() {
        // Each source lambda passes its own new value and reads the other five from their current
        // .value, so the card is rebuilt from a full snapshot; a source that has not emitted yet
        // reads as null, and the manual-close flag starts as false.
        _workCardAndAsapLive.addSource(_conversationInfoLive) {
            handleWorkCardAndAsap(
                it, _conversationWorkCardAlreadyDisplayedLive.value, _lastUserMessageLive.value,
                _asapCloseByManualLive.value == true,
                _recruitmentLive.value, _resumeLive.value
            )
        }

        _workCardAndAsapLive.addSource(_conversationWorkCardAlreadyDisplayedLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value, it, _lastUserMessageLive.value,
                _asapCloseByManualLive.value == true,
                _recruitmentLive.value, _resumeLive.value
            )
        }

        _workCardAndAsapLive.addSource(_lastUserMessageLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value,
                _conversationWorkCardAlreadyDisplayedLive.value, it,
                _asapCloseByManualLive.value == true, _recruitmentLive.value, _resumeLive.value
            )
        }

        // Comparing with true turns a null flag into false before it reaches
        // handleWorkCardAndAsap.
        _workCardAndAsapLive.addSource(_asapCloseByManualLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value,
                _conversationWorkCardAlreadyDisplayedLive.value, _lastUserMessageLive.value,
                it == true, _recruitmentLive.value, _resumeLive.value
            )
        }

        _workCardAndAsapLive.addSource(_recruitmentLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value,
                _conversationWorkCardAlreadyDisplayedLive.value, _lastUserMessageLive.value,
                _asapCloseByManualLive.value == true,
                it, _resumeLive.value
            )
        }

        _workCardAndAsapLive.addSource(_resumeLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value,
                _conversationWorkCardAlreadyDisplayedLive.value, _lastUserMessageLive.value,
                _asapCloseByManualLive.value == true,
                _recruitmentLive.value, it
            )
        }

    }

    private fun assembleShortcutAndCommonPhrases() {

        // Same pattern as the work card: the changed source's value plus the current values of the
        // other two.
        _mShortcutMediatorLiveData.addSource(_mMessageShortcutLiveData) {
            handleAssembleShortCut(it, _recruitmentLive.value, _resumeLive.value)
        }
        _mShortcutMediatorLiveData.addSource(_recruitmentLive) {
            handleAssembleShortCut(
                _mMessageShortcutLiveData.value,
                it,
                _resumeLive.value
            )
        }
        _mShortcutMediatorLiveData.addSource(_resumeLive) {
            handleAssembleShortCut(
                _mMessageShortcutLiveData.value,
                _recruitmentLive.value,
                it
            )
        }

        // The common-phrase mediator follows the same rule on its own list and does not touch the
        // shortcut list.
        _mCommonPhrasesMediatorLiveData.addSource(_mCommonPhrasesLiveData) {
            handleAssembleCommonPhrases(it, _recruitmentLive.value, _resumeLive.value)
        }
        _mCommonPhrasesMediatorLiveData.addSource(_recruitmentLive) {
            handleAssembleCommonPhrases(
                _mCommonPhrasesLiveData.value,
                it,
                _resumeLive.value
            )
        }
        _mCommonPhrasesMediatorLiveData.addSource(_resumeLive) {
            handleAssembleCommonPhrases(
                _mCommonPhrasesLiveData.value,
                _recruitmentLive.value,
                it
            )
        }
    }

    /** 按工作类型筛选快捷列表 */
    private fun handleAssembleShortCut(
        list: List<MessageShortcutBean>?,
        recruitment: IRecruitmentDetail?,
        resume: IResumeDetail?
    ) {
        // Nothing is published until the shortcut list itself has arrived; a recruitment or resume
        // arriving first leaves the mediator unset.
        list ?: return

        // A missing recruitment counts as enterpriseId 0 and a missing resume as worker type 1,
        // which decides the work type below.
        val enterpriseId = recruitment?.enterpriseId() ?: 0
        // Example: recruitment null, resume with worker type 2 gives 2; recruitment with
        // enterpriseId 0 and no resume gives 1; neither object gives null and no filtering.
        val readWorkerType = resume?.readWorkerType() ?: 1

        // null: no filtering, 1 or 2: keep matching entries and those without a work type
        val workType = when {
            (recruitment == null && resume == null) -> null
            (enterpriseId == 0 && readWorkerType == 1) -> 1
            else -> 2
        }

        if (workType != null) {

            // Only the entry tagged with this text has its nested list filtered; the other entries
            // are filtered as whole items below.
            val commonPhraseIndex = list.indexOfFirst { it.tagText == "常用语" }

            if (commonPhraseIndex != -1) {
                val commonPhrase = list[commonPhraseIndex]
                // mCommonPhraseSource keeps the unfiltered nested list keyed by the identity of
                // the entry, so a later recompute (for example 1 becoming 2 once the resume
                // arrives) filters from the original list and not from an already filtered one; a
                // newly loaded list holds a new entry object and resets the cache.
                val sourcePhrases = mCommonPhraseSource?.takeIf { it.first === commonPhrase }?.second
                    ?: commonPhrase.list
                mCommonPhraseSource = commonPhrase to sourcePhrases
                // Assigns the filtered list onto the bean inside the source list, so anyone
                // holding that same list or bean sees the filtered nested list too.
                commonPhrase.list = sourcePhrases?.filter {
                    it.workType == workType
                            || it.workType == null
                            || it.workType == 0
                }
            }

            // An entry passes when its workType equals the derived one or is null or 0, so untyped
            // entries show for either work type.
            _mShortcutMediatorLiveData.value = list.filter {
                it.workType == workType
                        || it.workType == null
                        || it.workType == 0
            }
        } else {
            // With neither recruitment nor resume the list is published as loaded, nested lists
            // untouched.
            _mShortcutMediatorLiveData.value = list
        }
    }

    /** 组装常用语 */
    private fun handleAssembleCommonPhrases(
        list: List<MessageShortcutBean>?,
        recruitment: IRecruitmentDetail?,
        resume: IResumeDetail?
    ) {
        list ?: return

        val enterpriseId = recruitment?.enterpriseId() ?: 0
        val readWorkerType = resume?.readWorkerType() ?: 1

        // Same work-type rule as handleAssembleShortCut; changing one without the other makes the
        // shortcut and common-phrase panels disagree.
        val workType = when {
            (recruitment == null && resume == null) -> null
            (enterpriseId == 0 && readWorkerType == 1) -> 1
            else -> 2
        }

        _mCommonPhrasesMediatorLiveData.value = if (workType == null) {
            list
        } else {
            list.filter {
                it.workType == workType
                        || it.workType == null
                        || it.workType == 0
            }
        }
    }

    /** 处理聊天时工作卡或者asap展示 */
    private fun handleWorkCardAndAsap(
        conversationInfo: GroupInfoBean?,
        conversationWorkCardAlreadyDisplayed: Boolean?,
        message: MessageInfoBean?,
        asapCloseByManual: Boolean,
        recruitment: IRecruitmentDetail?,
        resume: IResumeDetail?
    ) {

        val roleType = conversationInfo?.roleType
        // A null conversation gives a null roleType, which falls to the last branch below and
        // hides the ASAP tip.
        val scene = conversationInfo?.extendInfo?.scene

        // True when there is no recruitment at all (null is not 1) or when its state is anything
        // other than 1.
        val recruitmentIsInvalid = recruitment?.readRecruitState() != 1

        // The tip is only considered for roleType 1; it shows for an invalid recruitment or when
        // ConversationWorkTools decides the last message calls for it.
        val shouldShowTip = roleType == 1 && (recruitmentIsInvalid ||
                ConversationWorkTools.shouldShowSeekJobAsapSnakeBar(message))

        val tipText: CharSequence? = if (shouldShowTip) {
            // Text is set only for a recruitment that exists with a state other than 1; a missing
            // recruitment is treated as 1 here, so it shows the tip with null text.
            if ((recruitment?.readRecruitState() ?: 1) != 1) {
                // 岗位已招满
                "该岗位已招满，看看其他岗位"
            } else {
                // Example: roleType 1 and state 1, with the last-message check true, shows the tip
                // without text; state 2 shows it with the text above.
                null
            }
        } else {
            null
        }

        // The scene strings map to a scenario number per role, with the two roles' sets swapped:
        // "jobs" is 3 for roleType 1 but 4 for roleType 2, "bomb" is 4 for roleType 1 but 3 for
        // roleType 2, and any other scene or role gives 1.
        val scenario = when {
            roleType == 1 -> {
                when (scene) {
                    "autoInvite",
                    "bomb",
                    "workers",
                    "autoApply" -> 4
                    "jobs",
                    "apply" -> 3
                    else -> 1
                }
            }
            roleType == 2 -> {
                when (scene) {
                    "autoInvite",
                    "jobs",
                    "apply" -> 4
                    "bomb",
                    "workers" -> 3
                    else -> 1
                }
            }

            else -> 1
        }
        // roleType 1 carries only the recruitment, roleType 2 only a reordered resume, and any
        // other role neither, with the ASAP tip off.
        _workCardAndAsapLive.value = if (roleType == 1) {
            ConversationWorkCardOrAsapVo(
                showAsap = !asapCloseByManual && shouldShowTip,
                conversationWorkCardAlreadyDisplayed = conversationWorkCardAlreadyDisplayed,
                asapText = tipText,
                scenario = scenario,
                recruitment = recruitment,
                resume = null,
            )
        } else if (roleType == 2) {

            // ids of the recruitment's work type properties
            val filterPropery = recruitment?.readProperty()?.filter {
                // Collects ids of the recruitment's properties whose readType is 0; a null
                // recruitment gives an empty list, which skips both reorders.
                it.readType() == 0
            }?.mapNotNull { it.readId() } ?: listOf()

            // work types matching the recruitment go first
            var fullTime = resume?.readExpectFullTime() ?: listOf()

            // Both lists must be non-empty for reordering to change anything.
            if (fullTime.isNotEmpty() && filterPropery.isNotEmpty()) {
                val tempSelect = fullTime.filter {
                    filterPropery.contains(it.readId())
                }
                // A stable partition: matching entries keep their order at the front and the rest
                // follow in order; ids [5, 7, 9] with matching ids [9, 5] become [5, 9, 7].
                fullTime = tempSelect.plus((fullTime - tempSelect.toSet()))
            }


            var partTime = resume?.readExpectPartTime() ?: listOf()
            if (partTime.isNotEmpty() && filterPropery.isNotEmpty()) {
                val tempSelect = partTime.filter {
                    filterPropery.contains(it.readId())
                }
                // Same partition for part-time entries, using the same recruitment ids.
                partTime = tempSelect.plus((partTime - tempSelect.toSet()))
            }



            // The reordered lists go into copyWithWorkTypes; a null resume stays null.
            ConversationWorkCardOrAsapVo(
                showAsap = !asapCloseByManual && shouldShowTip,
                conversationWorkCardAlreadyDisplayed = conversationWorkCardAlreadyDisplayed,
                asapText = tipText,
                scenario = scenario,
                recruitment = null,
                resume = resume?.copyWithWorkTypes(fullTime, partTime)
            )
        } else {
            ConversationWorkCardOrAsapVo(
                showAsap = false,
                conversationWorkCardAlreadyDisplayed = null,
                asapText = null,
                scenario = scenario,
                recruitment = null,
                resume = null,
            )
        }

    }

    /** 查询聊天会话的工作卡是否已展示 */
    private fun queryWorkCardAlreadyDisplayed(conversationId: Long?) {
        // Runs the lookup on the io scheduler and posts the result, which feeds the work-card
        // mediator; a null conversation id is passed through.
        Observable.fromCallable {
            ConversationWorkTools.conversationWorkCardAlreadyDisplayed(conversationId)
        }.subscribeOn(Schedulers.io()).subscribe {
            _conversationWorkCardAlreadyDisplayedLive.postValue(it)
        }.add()
    }

    /**
     * 刷新常用语
     */
    fun refreshCommonPhrasesData(roleType: Int?) {
        // A null role loads nothing.
        roleType ?: return

        viewModelScope.launch(Dispatchers.IO) {
            refreshCommonPhrases(roleType)
        }
    }

    //获取快捷语数据
    fun getMessageShortcutData(groupId: Long?,roleType: Int?){
        // Nothing loads without a role; groupId may be null and is resolved inside
        // existClosedShortcutMessages.
        if (roleType==null) return

        viewModelScope.launch(Dispatchers.IO) {
            val messageShortcuts= mutableListOf<MessageShortcutBean>()
            val shortcutsTag = mutableListOf<MessageShortcutBean>()
            // A leading group entry that collects every stored row whose tag equals
            // SEG_FILTER_TAG_NORMAL as its nested list.
            val segFilterShortcut=MessageShortcutBean(icon = R.drawable.message_ic_shortcut, tagText = SEG_FILTER_TAG_NORMAL, isSetFilterTag = true)
            // When this is true, rows whose tag appears in the role's closed-shortcut list are
            // left out; when false, all non-group rows are kept.
            val haveRecallInformation=existClosedShortcutMessages(groupId, roleType)
            val closedList=MessageShortcutUtils.getClosedShortcuts(roleType)
            val allMessageShortcut= DBMessageShortcutRepository.getInstance().queryAll(roleType)
            allMessageShortcut.forEach { shortCut ->
                val filterTag=shortCut.tagText
                val shortCutBean=MessageShortcutBean.createFromPo(shortCut)
                // Rows with the group tag go into the nested list, never into the top-level list.
                if (filterTag==SEG_FILTER_TAG_NORMAL){
                    shortcutsTag.add(shortCutBean)
                }else{
                    if (haveRecallInformation){
                        if (!closedList.contains(filterTag)){
                            messageShortcuts.add(shortCutBean)
                        }
                    }else{
                        messageShortcuts.add(shortCutBean)
                    }
                }
            }
            segFilterShortcut.list=shortcutsTag
            // The group entry is inserted at index 0 whether or not it collected any rows.
            messageShortcuts.add(0,segFilterShortcut)

            // For roleType 2 the repository's local entries are added too: the ID_ASK_RESUME entry
            // at index 1, right after the group entry, and the rest at the end. Example: rows
            // [A(group tag), B] with local [L1, ask, L2] give [group{A}, ask, B, L1, L2].
            if (roleType == 2) {
                val localMessageShortcutData = DBMessageShortcutRepository.getInstance().localMessageShortcutData
                val itemIndex = localMessageShortcutData.indexOfFirst { it.id == MessageShortcutUtils.ID_ASK_RESUME }
                if (itemIndex != -1) {
                    // 将 id 为 -2 的本地快捷语放在第二位
                    messageShortcuts.add(1, localMessageShortcutData[itemIndex])
                }
                val filterData = localMessageShortcutData.filterNot { it.id == MessageShortcutUtils.ID_ASK_RESUME }
                messageShortcuts.addAll(filterData)
            }

            // postValue is needed because this runs on Dispatchers.IO.
            _mMessageShortcutLiveData.postValue(messageShortcuts)
        }
    }
    /**
     * 存在关闭快捷语的消息
     */
    private fun existClosedShortcutMessages(groupId: Long?,roleType: Int?): Boolean {
        // Any earlier value posted to the removal LiveData short-circuits the database query.
        if (_mRemoveClosedShortcutsLiveData.value != null){
            return true
        }
        // A null group id is queried as 0.
        val messages = DBMessageRepository.getInstance()
            .queryMessagesBySelfSent(groupId ?: 0L, "notification", 2)
        // True only when the query returns exactly two rows; a null result gives false.
        return messages?.size==2
    }

    fun removeClosedShortcuts(groupInfo: GroupInfoBean?,messageInfoList: List<MessageInfoBean>){
        // Works on a snapshot so later changes to the caller's list do not affect the coroutine.
        val messageInfoListCopy = messageInfoList.toList()
        val unfilter=messageInfoListCopy.filter { messageInfo ->
            MessageTypeListShowUtils.getListShowValue(messageInfo.msgType)==1
        }
        // Needs at least two messages whose msgType has a list-show value of 1; with one or none
        // nothing runs.
        if (unfilter.size<=1) return

        viewModelScope.launch(Dispatchers.IO){
            removeClosedShortcutsCoroutine(messageInfoListCopy, groupInfo, viewModel = this@MessageViewModel)
        }
    }

    /**
     * 保存或删除草稿消息
     */
    fun saveOrDeleteDraftMessage(groupInfo: GroupInfoBean?, draft: String){
        // A non-empty draft is saved and an empty one deletes any stored draft; both calls run on
        // the caller's thread.
        if (draft.isNotEmpty()){
            val tempInfo=MessageDataInfo(draft)
            DBMessageRepository.getInstance().saveDraftMessage(tempInfo, groupInfo)
        }else{
            DBMessageRepository.getInstance().deleteDraftMessage(groupInfo)
        }
    }

    /**
     * 查询用户信息
     */
    fun getUserInfo(userId: Long?): UserInfoBean?{
        // A direct lookup on the caller's thread.
        return MessageUserInfoManager.queryUserInfo(userId)
    }

    /**
     * 获取群聊天消息列表数据
     * @param groupId 群id
     * @param msgId 消息id
     */
    fun getRoamMessageList(groupId: Long?, msgId: Long?) {
        // A null group id is sent as 0.
        val groupType = groupId ?: 0L;
        // Wrapping the id in fromCallable lets the request and the database work in doOnNext run
        // on the io scheduler.
        Observable.fromCallable {
            msgId ?: 0L
        }.subscribeOn(Schedulers.io())
            .flatMap {
                mHttpMessageRepository.getRoamMessageList(groupType, it)
            }.doOnNext { respRoot ->
                // 消息入库
                if (respRoot.success() && respRoot.data?.list.isNullOrEmpty().not()) {
                    // Messages at or below the stored extra id are dropped, and the filtered list
                    // is written back into the response so the subscriber sees it too; with an
                    // extra id of 100, msgIds 99, 100 and 101 keep only 101, and a null msgId
                    // counts as 0 and is dropped.
                    val extraLastMsgId = mExtraLastMsgId ?: 0L
                    respRoot.data.list = respRoot.data.list!!.filter { jgjMessageInfoDto ->
                        (jgjMessageInfoDto.msgId ?: 0L) > extraLastMsgId
                    }
                    val jgjMessageInfoList = respRoot.data.list!!.map { dto ->
                        JgjMessageInfoPo.createFromDto(dto)
                    }
                    try {
                        // Each stored message gets its active state recomputed, becomes a "recall"
                        // message when that state is 4, and is marked read before insertion.
                        val listConnectTypeList = jgjMessageInfoList.apply {
                            forEach { jgjPo ->
                                jgjPo.isActivte = MessageUtils.modifyMessageActive(jgjPo)
                                if (jgjPo.isActivte == 4){
                                    jgjPo.msgType= "recall"
                                }
                                jgjPo.readed = 1 // 已读
                            }
                        }
                        DBMessageRepository.getInstance().insertMessage(listConnectTypeList.toMutableList())
                        // Read receipts are sent for the same list just inserted.
                        SendMessageRepository.getInstance().sendReadMessagePo(listConnectTypeList)
                    }catch (e:Exception){
                        consolelog("getRoamMessageList:入库异常："+e.message)
                    }
                }
            }.subscribe({
                // The subscriber builds new objects from the filtered list, using the
                // modifyMessageActive overload that takes the state and sender, and applies the
                // same recall and read rules.
                val roamMessages = it.data?.list?.map { dto ->
                    JgjMessageInfoPo.createFromDto(dto)
                }?.map { po ->
                    po.apply {
                        isActivte = MessageUtils.modifyMessageActive(
                            isActivte ?: 0, msgSender
                        )
                        readed = 1
                        if (isActivte== 4){
                            msgType= "recall"
                        }
                    }
                }?.map {
                    // After sorting with roamMessageComparator, messages whose active state is
                    // null or not above 0 are removed from what the page sees.
                    MessageInfoBean.createFromPo(it, 0)
                }?.sortedWith(roamMessageComparator()).orEmpty().filter { message ->
                    (message.isActivte ?: 0) > 0
                }
                // A response that is not successful still posts its list, paired with false.
                _mRoamMessagesLiveData.postValue(it.success() to roamMessages)
            }, {
                // A failed request posts false with an empty list.
                _mRoamMessagesLiveData.postValue(false to emptyList())
            }).let {
                add(it)
            }
    }

    fun consolelog(text:String){
        // Logs at info level under the "MessageWebSocket" tag.
        LogProxy.instance().i("MessageWebSocket",text)
    }
    /**
     * 获取本地消息列表数据
     * @param pageNum 页码
     * @param groupId 群id
     */
    fun getLocalMessageList(pageNum:Int,groupId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            // mExtraLastMsgId is null until countMessageTotal or queryMsgExtraLastMsgId has run,
            // and then 0 is used.
            val extraLastMsgId = mExtraLastMsgId ?: 0L
            // The page is chosen by pageNum and PAGE_SIZE for the group (0 when null), bounded by
            // the extra id.
            val splitList = DBMessageRepository.getInstance()
                .selectMessageList(pageNum, PAGE_SIZE, groupId?:0L, extraLastMsgId)
            //发送已读消息
            SendMessageRepository.getInstance().sendReadMessage(splitList)
            // Read receipts go out for the page, then it is posted in the reverse of the
            // repository's order.
            _mLocalMessagesLiveData.postValue(splitList.reversed())
        }
    }

    /**
     * 统计群聊天消息总页数
     */
    fun countMessageTotal(groupId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Also stores the extra id in mExtraLastMsgId as a side effect.
            val conversationExtraLastMsgId = queryMsgExtraLastMsgId(groupId)
            val countMessageTotal = DBMessageRepository.getInstance()
                .countMessageTotal(groupId ?: 0L, conversationExtraLastMsgId)
            // Ceiling division: 45 messages give 2 remainder 5 and so 3 pages, 40 give 2, 0 give
            // 0.
            var totalPage = countMessageTotal / PAGE_SIZE
            if (countMessageTotal % PAGE_SIZE > 0) totalPage++

            _mLocalMessageTotalLiveData.postValue(totalPage)
        }
    }

    /**
     * 获取扩展字段最后一条消息id扩展字段
     */
    private fun queryMsgExtraLastMsgId(groupId: Long?):Long{
        // The stored value is what getLocalMessageList and the roam-message filter later compare
        // against.
        val conversationExtraLastMsgId = DBMsgConversationRepository.getInstance()
            .queryConversationExtraLastMsgId(groupId)
        mExtraLastMsgId=conversationExtraLastMsgId

        return conversationExtraLastMsgId
    }



    /**
     * 上传图片
     */
    fun uploadMsgImage(clientMsgId: Long,imageDataInfo: ImageDataInfo,groupInfo: GroupInfoBean?){
        //只是初始化（在队列中排队）等待上传
        val uploadTaskProcessManager = UploadTaskProcessManager()
        // Queued under the "pic" type with the client message id so the outcome can be matched to
        // its message.
        uploadTaskProcessManager.createUploadTaskProcess("pic",clientMsgId,imageDataInfo,groupInfo)
        // Completion reports true; cancel and exception both report false.
        uploadTaskProcessManager.setOnUploadTaskListener(object : SimpleUploadTaskListener(){
            override fun onComplete(tag: Any?, file: String?, bundle: Bundle?) {
                super.onComplete(tag, file, bundle)
                sendUploadFilesLiveData(true,bundle)
            }

            override fun onCancel(tag: Any?, bundle: Bundle?) {
                super.onCancel(tag, bundle)
                sendUploadFilesLiveData(false,bundle)
            }

            override fun onException(tag: Any?, errorMsg: String?, errorCode: Int, bundle: Bundle?) {
                super.onException(tag, errorMsg, errorCode, bundle)
                sendUploadFilesLiveData(false,bundle)
            }
        })
        uploadTaskProcessManager.upload()
        // Kept in the list so onCleared can detach its listener.
        mUploadTaskProcessManagers.add(uploadTaskProcessManager)
    }

    fun uploadMsgFile(clientMsgId: Long,voiceDataInfo: VoiceDataInfo,groupInfo: GroupInfoBean?){
        //只是初始化（在队列中排队）等待上传
        val uploadTaskProcessManager = UploadTaskProcessManager()
        // Same flow as uploadMsgImage, queued under the "voice" type.
        uploadTaskProcessManager.createUploadTaskProcess("voice",clientMsgId,voiceDataInfo,groupInfo)
        uploadTaskProcessManager.setOnUploadTaskListener(object : SimpleUploadTaskListener(){
            override fun onComplete(tag: Any?, file: String?, bundle: Bundle?) {
                super.onComplete(tag, file, bundle)
                sendUploadFilesLiveData(true,bundle)
            }

            override fun onCancel(tag: Any?, bundle: Bundle?) {
                super.onCancel(tag, bundle)
                sendUploadFilesLiveData(false,bundle)
            }

            override fun onException(tag: Any?, errorMsg: String?, errorCode: Int, bundle: Bundle?) {
                super.onException(tag, errorMsg, errorCode, bundle)
                sendUploadFilesLiveData(false,bundle)
            }
        })
        uploadTaskProcessManager.upload()
        mUploadTaskProcessManagers.add(uploadTaskProcessManager)
    }

    private fun sendUploadFilesLiveData(taskState: Boolean,bundle: Bundle?){
         //bundle为对象，且上传成功，则将新的文件准备好,否则继续将消息标记为失败
        viewModelScope.launch(Dispatchers.Main) {
            // Runs sendUploadFilesLiveDataTask on Dispatchers.Main, whatever thread the upload
            // callback came on.
            return@launch sendUploadFilesLiveDataTask(bundle, taskState, viewModel = this@MessageViewModel)
        }
    }

    /**
     * 申请交换电话
     */
    fun exChangePhoneState(groupId: Long, status: Int,msgId:Long,beUid:Long,roleType:Int){
        // Sends the status for the group and message with the loading indicator, then handles the
        // response on the io scheduler.
        val observable = CommonRepository.setChangePhoneState(groupId.toString(),status,msgId)
            .loading(this@MessageViewModel)
            .observeOn(Schedulers.io())
        add(observable.subscribe {
            consolelog("exChangeWeChat交换电话1:${it.data},,${it.success()},${it.code},${it.state}")
            // On success the local agree status is set to the sent status and the call button and
            // contact are fetched again, using beUid as the id string.
            if (it.success()){
                modifyAgreeStatue(msgId,status)
                getMessageCallButtonAndContact(beUid.toString(),roleType)
            }else{
                consolelog("exChangeWeChat交换电话->交换前:AAAAAAAA")
            }
        })
    }

    /**
     * 是否合适
     * @param [signUpId] 报名id
     * @param [isSendMsg] 是否发送消息 0-不发送消息 1-发送消息
     */
    fun workerSignUpHandle(status: Int,signUpId:Long,msgId:Long,isSendMsg:Int = 1){
        // isSendMsg defaults to 1 as the KDoc describes.
        val observable = CommonRepository.workerSignUpHandle(signUpId.toString(),status,isSendMsg,msgId)
            .observeOn(Schedulers.io())
        add(observable.loading(this@MessageViewModel)
            .exceptionSystemOrBusiness()
            .toastException(this@MessageViewModel)
            .subscribe({
                if (it.success()){
                    // Status 2 is stored locally as 1 and any other status as 2.
                    modifyAgreeStatue(msgId,if (status == 2) 1 else 2)
                }else{
                    consolelog("exChangeWeChat合适不合适->交换前:AAAAAAAA")
                }
            }, {
                // Errors are shown as a short toast with the error's message.
                JgjCommonToast.instance().showShortToast(getApplication<Application>(), it.message, -2)
            }))
    }

    /**
     * Launches modifyAgreeStatueTask on Dispatchers.IO, so it can be called from any thread.
     */
    fun modifyAgreeStatue(msgId: Long,status: Int){
        viewModelScope.launch(Dispatchers.IO) {
            modifyAgreeStatueTask(msgId, status, viewModel = this@MessageViewModel)
        }

    }



    /**
     * Description  是否同意交换微信
     *
     * group_id	群id
     * status	状态
     * msg_id	消息id
     */
    fun exChangeWeChat(groupId: Long, status: Int,msgId:Long){
        // The repository may return null, in which case the safe calls skip the whole chain and
        // nothing is subscribed.
        mHttpMessageRepository.exChangeWeChat(mutableMapOf<String, Long>().apply {
            put("group_id",groupId)
            put("status",status.toLong())
            put("msg_id",msgId)
        })?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this@MessageViewModel))
            ?.subscribe({
                consolelog("exChangeWeChat交换电话1:${it.data},,${it.success()},${it.code},${it.state}")
                if (it.success()){
                    // On success the local status is set to the status sent.
                    modifyAgreeStatue(msgId,status)
                }
            }, {
                consolelog("exChangeWeChat交换微信接口调用异常:${it.message}")
            })?.let {
                add(it)
            }
    }

    /**
     * 检查微信是否填写
     */
    fun checkWechatNumber(groupId: Long,msgId: Long){
        // toInt keeps only the low 32 bits of the group id, so the id has to fit in an Int.
        val disposable = CommonRepository.exchangeWechatStatus(groupId.toInt())
            .loading(this@MessageViewModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A handler is built for each response, bound to this message id and group.
                CheckWechatNumberHandler(msgId, viewModel = this@MessageViewModel, groupId)(it)
            }
        add(disposable)
    }

    fun getLocalEmojiData() {
        viewModelScope.launch(Dispatchers.IO) {

            // Reads the emoji set with the application context on Dispatchers.IO.
            val localEmojis = EmojiUtils.getLocalEmojis(getApplication<Application>())
            // A null emoji list is posted as null, and null entries become an empty imgUrl; the
            // board shows an emoji's text.
            val listOf = localEmojis?.map {
                MessageEmojiBean(text = it, imgUrl = it ?: "")
            }
            _mEmojisLiveData.postValue(listOf)
        }
    }

    /**
     * 发送提示消息
     * @param [text] 消息内容
     */
    fun sendPromptMessage(groupInfo: GroupInfoBean?,text : String){
        viewModelScope.launch (Dispatchers.IO) {
            return@launch sendPromptMessageTask(groupInfo, text)
        }
    }

    fun getDraftMessage(groupId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            return@launch getDraftMessageTask(groupId,this@MessageViewModel)
        }
    }

    fun resendMessage(groupInfo: GroupInfoBean?,messageInfoBean:MessageInfoBean) {
        val dataJson = messageInfoBean.dataJson
        // A message without stored data or a type is left untouched.
        if (dataJson.isNullOrEmpty())return
        val msgType = messageInfoBean.msgType
        if (msgType.isNullOrEmpty())return
        //先将信息修改为发送中
        messageInfoBean.apply {
            sendTime = System.currentTimeMillis()
            msgState = 1
        }
        // setValue requires the main thread, so resendMessage has to be called from it.
        _mResendMessageLiveData.value = messageInfoBean
        val msgId = messageInfoBean.clientMsgId
        val dataType = messageInfoBean.msgType
        //更新数据库中的此消息
        DBMessageRepository.getInstance().updateMessage(messageInfoBean)
        // Types not listed here get only the state change and the database update.
        when (dataType){
            "text" -> {
                val messageDataInfo = JsonProxy.instance().fromJson(messageInfoBean.dataJson, MessageDataInfo::class.java)
                val socketMessageBean = SendMessageRepository.getInstance()
                    .getSocketMessageBean(messageDataInfo, groupInfo, dataType, msgId,
                        1)
                SendMessageRepository.getInstance().sendMessage(socketMessageBean)
            }
            "pic" ->{
                val imageData = JsonProxy.instance()
                    .fromJson(messageInfoBean.dataJson, ImageDataInfo::class.java)
                // A local file that still exists is uploaded again under the clientMsgId parsed as
                // a number (0 when it is not numeric); otherwise the stored image data is sent as
                // it is.
                if (FileManagerUtils.isFileExist(imageData.msgSrc)){
                    uploadMsgImage(msgId?.toLongOrNull() ?: 0,imageData,groupInfo)
                }else{
                    val socketMessageBean = SendMessageRepository.getInstance()
                        .getSocketMessageBean(imageData, groupInfo, dataType, msgId,
                            1)
                    SendMessageRepository.getInstance().sendMessage(socketMessageBean)
                }
            }
            "voice" ->{
                val voiceData = JsonProxy.instance()
                    .fromJson(messageInfoBean.dataJson, VoiceDataInfo::class.java)
                // Same rule for voice: re-upload when the file still exists, otherwise resend the
                // stored data.
                if (FileManagerUtils.isFileExist(voiceData.msgSrc)){
                    uploadMsgFile(msgId?.toLongOrNull() ?: 0,voiceData,groupInfo)
                }else{
                    val socketMessageBean = SendMessageRepository.getInstance()
                        .getSocketMessageBean(voiceData, groupInfo, dataType, msgId,
                            1)
                    SendMessageRepository.getInstance().sendMessage(socketMessageBean)
                }
            }
            "locationMsg" ->{
                val locationData = JsonProxy.instance()
                    .fromJson(messageInfoBean.dataJson, LocationDataInfo::class.java)
                val socketMessageBean = SendMessageRepository.getInstance()
                    .getSocketMessageBean(locationData, groupInfo, dataType, msgId,
                        1)
                SendMessageRepository.getInstance().sendMessage(socketMessageBean)
            }
        }
    }


    /**
     * 删除消息
     */
    fun deleteMessage(messageInfoBean: MessageInfoBean) {
        val clientMsgId = messageInfoBean.clientMsgId
        val groupId = messageInfoBean.groupId
        // Needs both ids; the page is told first (setValue, so main thread) and the row is deleted
        // afterwards on the same thread.
        if (!clientMsgId.isNullOrEmpty() && groupId != null) {
            _mDeleteMessageLiveData.value = clientMsgId
            DBMessageRepository.getInstance().deleteMessageByClientMsgId(clientMsgId, groupId)
        }
    }

    /**
     * 更新微信号码
     */
    @SuppressLint("CheckResult")
    fun updateWeChatNumber(exChangeWechatBean: ExChangeWeChatBean) {
        // A null WeChat number is sent as an empty string; only a successful response publishes
        // the bean.
        CommonRepository.updateWorkerInfo(exChangeWechatBean.wechat?:"")
            .loading(this)
            .exceptionSystemOrBusiness()
            .subscribe { httpRespRoot ->
            if (httpRespRoot.success()) {
                _exChangeWechatBean.postValue(exChangeWechatBean)
            }
        }.add()
    }

    //请求后台聊天页面呼叫按钮和联系方式
    @SuppressLint("CheckResult")
    fun getMessageCallButtonAndContact(groupId: String, role: Int) {
        // Only successful responses publish the contact data.
        mHttpMessageRepository.getMessageCallButtonAndContact(groupId, role)
            ?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe { httpResult ->
                if (httpResult.success()){
                    logE("---setChangeCallPhoneText--AAAA---" + httpResult.data)
                    _mMessageCallButtonContact.postValue(httpResult.data)
                }
            }?.add()
    }


    @SuppressLint("CheckResult")
    fun notifyUserImmediatelyContact(groupId: Long, role: Int) {
        CommonRepository.notifyUserImmediatelyContact(groupId.toString(), role)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NotifyUserImmediatelyContactHandler)
            .add()
    }

    //请求立即联系接口
    @SuppressLint("CheckResult")
    fun callNow() {
        // Fetches the user's rights on io with the loading counter and unpacks the business
        // payload before checking them.
        CommonRepository.getUserRightsInfo()
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe { httpRespRoot ->
                val hasValid = mutableListOf(
                    httpRespRoot.quickCall?.takeIf { it.haveBuy }?.run {
                        (surplusCallTimesToday ?: 0) > 0 && (expireTime ?: 0L) > System.currentTimeMillis()/1000
                    },
                    httpRespRoot.pubQuickCall?.run {
                        (surplusCallTimesToday ?: 0) > 0 && (expireTime ?: 0L) > System.currentTimeMillis()/1000
                    },
                    httpRespRoot.enterVipFastPhoneCard?.run {
                        (surplusCallTimesToday ?: 0) > 0 && (expireTime ?: 0L) > System.currentTimeMillis()/1000
                    }
                ).any{ it == true }
                // A right counts when it has calls left today and expireTime, in seconds, is later
                // than now; quickCall also needs haveBuy. Example: 2 calls left and expiry 60 s
                // ahead gives true, 0 calls gives false.
                _callNowLive.postValue(Triple(hasValid, httpRespRoot.quickCall?.isNew?:false, null))
            }.add()
    }

    fun consumeCallNow() {
        // Clearing the value stops an observer from handling the same result again when it
        // reattaches.
        _callNowLive.postValue(null)
    }

    /**
     * 检查名片功能获取用户的名片信息.
     */
    @SuppressLint("CheckResult")
    fun getUserExchangeCheckWorkCard(userType: Int, beUid: String, checkType: Int, statuss: Int, messageBean: MessageInfoBean?) {
        // The handler receives only userType and this view model.
        CommonRepository.getUserExchangeCheckWorkCard(userType, beUid, checkType)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GetUserExchangeCheckWorkCardHandler(userType, this))
            .add()
    }


    @SuppressLint("CheckResult")
    fun getWorkerResumeInfo() {
        // Requests the signed-in user's worker detail.
        mHttpMessageRepository.getWorkerDetail(UserManager.getUserId())
            ?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({
                if (it.success()) {
                    // Converts the response data into the job-card bean before posting it.
                    _minePostCard.postValue(PersonWorkInfoResumeBean().createFromBean(it.data))
                    consolelog("updateGroupAttribute:" + Gson().toJson(it.data) + ",,")
                }
            }, GetWorkerResumeInfoErrorHandler)
            ?.add()
    }


    /**
     * 交换求职者名片信息记录.
     */
    @SuppressLint("CheckResult")
    fun createUserExchangeRecord(info: GroupInfoBean?, msgId: Long?, sendType: String = "") {
        val map = HashMap<String, Any>()
        // Nothing is sent without beUid, roleType and msgId.
        if (info?.beUid  == null || info.roleType == null || msgId == null) {
            return
        }
        // The "group_id" key carries beUid.
        map["group_id"] = info.beUid ?: 0L
        map["user_type"] = info.roleType ?: UserManager.getUserRole()
        map["msg_id"] = msgId
        // send_type is added only for roleType 1 with a non-empty sendType: "showWorkCard" gives 2
        // and any other value 1; pid is added when present.
        if (info.roleType == 1 && sendType.isNotEmpty()) {
            map["send_type"] = if (sendType == "showWorkCard") 2 else 1
            if (info.extendInfo?.pid != null) {
                map["pid"] = info.extendInfo?.pid ?: 0L
            }
        }

        CommonRepository.createUserExchangeRecord(map)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CreateUserExchangeRecordHandler)
            .add()
    }

    /**
     * 同意和拒绝用户交换求职者名片信息记录.
     */
    @SuppressLint("CheckResult")
    fun agreeOrRejectUserExchange(info: GroupInfoBean?, msgId: Long?, sendType: String = "", status: Int = 0) {
        val map = HashMap<String, Any>()
        // A null msgId is sent as 0.
        map["msg_id"] = msgId?:0L
        map["status"] = status
        // send_type is sent only when status is 1: "resume" gives 1 and any other value 2.
        if (status == 1){
            map["send_type"] = if (sendType == "resume") 1 else 2
        }
        if (info?.extendInfo?.pid != null) {
            map["pid"] = info.extendInfo?.pid ?: 0L
        }

        CommonRepository.agreeOrRejectUserExchange(map)
            .loading(this)
            .subscribe(AgreeOrRejectUserExchangeHandler(status, info, this, msgId), AgreeOrRejectUserExchangeErrorHandler)
            .add()
    }

    fun requestRecruitment(groupInfo: GroupInfoBean?) {
        // A non-zero pid from the conversation is used directly; otherwise the pid is fetched from
        // the server.
        val groupPid = groupInfo?.extendInfo?.pid
        (if (groupPid != null && groupPid != 0L) {
            //群聊扩展中有岗位pid字段(非0才使用)
            Observable.fromCallable { groupPid }
        } else {
            // The two uids are assigned by role and swap between roles 2 and 1; any other role
            // sends both as null.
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
                // A null or 0 pid creates an empty detail and any other pid queries it; if the
                // service is missing the result is null, and RxJava's fromCallable signals an
                // error for a null result, so the error branch posts null.
                if (pid == null || pid == 0L) {
                    mRecruitmentServer?.createRecruitmentDetail()
                } else {
                    mRecruitmentServer?.queryRecruitmentDetail(pid)
                }?.apply {
                    //设置工人uid
                    worker(workerUid = groupInfo?.beUid)
                }?.apply {
                    // requestNoArgSettings runs unless readContacted is true, null included.
                    if (readContacted() != true) {
                        requestNoArgSettings()
                    }
                }
            }
        }.subscribeOn(Schedulers.io())
                .subscribe({ detail ->
                    //设置岗位详情对象
                    _recruitmentLive.postValue(detail)
                    // Logs the contacted flag of the detail just posted.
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
        // A null or 0 id requests nothing and leaves the resume as it was.
        if(id==null||id==0L){
            return
        }
        // A missing service or a null detail ends in the error branch, which posts null.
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
        // Both the conversation and its display flag feed the work-card mediator.
        _conversationInfoLive.postValue(conversation)
        queryWorkCardAlreadyDisplayed(conversation?.groupId)
    }

    fun updateLastMessageForAsapSnakeBar(lastMessage: MessageInfoBean?) {
        // Feeds the ASAP check in handleWorkCardAndAsap.
        _lastUserMessageLive.postValue(lastMessage)
    }

    //推荐工作
    fun recommendJob(manual: Boolean, lastMessage: MessageInfoBean?) {
        val uid = UserManager.getUserId().toLongOrNull()
        // Without a usable user id, a manual request clears the state while an automatic one
        // reports Pair(null, false); both use setValue, so the caller must be on the main thread.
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
                // A manual request skips the check; an automatic one asks ConversationWorkTools
                // using the current conversation and whether the recruitment state is 1.
                if (!manual) {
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
                    // The second element keeps whether the request was manual, so the observer can
                    // tell the two flows apart.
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
                        // Any failure, including a null resume detail, reports no resume for the
                        // same mode.
                        _recommendJobBasisLive.postValue(Pair(null, manual))
                    }).apply {
                        add(this)
                    }
        }
    }

    //推荐工作完成
    fun finishRecommendJob() {
        // Posting null returns recommendJobBasisLive to its idle state.
        _recommendJobBasisLive.postValue(null)
    }

    //推荐工人
    fun recommendWorker(manual: Boolean, lastMessage: MessageInfoBean?) {
        //存在pid大于0的岗位时使用该岗位
        _recruitmentLive.value.let { detail ->
            var workerPid = detail?.readPid()
            // A pid at or below 0 counts as no recruitment, so the resume path is taken instead.
            if (workerPid != null && workerPid <= 0) workerPid = null
            if (workerPid != null) {
                detail
            } else {
                //没有岗位，则根据简历创建
                _resumeLive.value?.let { createRecommendWorkerByResume(it) }
            }
        }.let { recruitment ->
            if (recruitment == null) {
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
                        // A manual request is always allowed; an automatic one asks
                        // ConversationWorkTools with the current conversation and the last
                        // message.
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
        viewModelScope.launch(Dispatchers.IO) {
            // A null group id or pay flag is written as 0.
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
    /**
     * Nothing else in this class sets the flag back to false, so once closed the ASAP tip stays
     * hidden for this view model; setValue needs the main thread.
     */
    fun closeAsapByManual() {
        _asapCloseByManualLive.value = true
    }

    /**
     * 更新群属性
     * @param groupInfo 需要更新的群信息实体
     * */
    fun updateServiceGroupAttribute(groupInfo: GroupInfoBean) {
        // The body always has group_id (0 when null); pid is added only when above 0, scene only
        // when non-empty, and is_pay only when above 0.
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
            // A fixed "testhcs" entry goes with every update.
            put("testhcs", "message_activity")
        }
        // On success the local conversation gets the pay flag, through a separate IO coroutine,
        // and the pid (0 when absent).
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

    fun getGroupInfo(groupId: Long) {
        // A 0 id requests nothing.
        if (groupId == 0L) {
            return
        }
        // Asks for the first page of 20 conversations, limited to this single group id.
        val params = mutableMapOf<String, Any>()
        params["pg"] = 1
        params["pagesize"] = 20
        params["group_ids"] = arrayListOf(groupId)
        // The updater runs on each response before the handler, both on the io scheduler.
        val result = mHttpMessageRepository.getChatList(params)?.observeOn(Schedulers.io())
            ?.doOnNext(GetGroupInfoLastMsgIdsUpdater)
            ?.subscribe(GetGroupInfoHandler(groupId, this), GetGroupInfoErrorHandler)
        result?.let { add(it) }

    }

    fun updateMessageStatus(
        applyMessageId: List<Long>,
        status: Int
    ) {
        val params = ArrayMap<String, Any>()
        params["msg_ids"] = applyMessageId
        // The status is sent as a Long.
        params["status"] = status.toLong()
        val result = mHttpMessageRepository.updateMessageStatus(params)
            .observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({root ->
                if (root.success()) {
                    consolelog("批量更新接收拒绝消息状态:"+Gson().toJson(root.data) +",,")
                }
            }, { it.printStackTrace() })
        result?.let { add(it) }
    }



    /**
     * Success only logs the returned data; errors go to GetLastReadMsgIdErrorHandler.
     */
    fun getLastReadMsgId(groupId: Long, uid: Long) {
        val result = mHttpMessageRepository.getLastReadMsgId(groupId,uid)
            .observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({root ->
                if (root.success()) {
                    consolelog("批量更新接收拒绝消息状态:"+Gson().toJson(root.data) +",,")
                }
            }, GetLastReadMsgIdErrorHandler)
        result?.let { add(it) }
    }


    /**
     * 收藏或取消收藏工人
     */
    fun collectWorker(uid: Long?, collected: Int, groupExtendDataInfo: BusinessInfo?) {
        // Without a uid the failure toast shows and nothing is sent.
        if (uid == null) {
            JgjCommonToast.instance().showShortToast(getApplication(), "收藏失败", -2)
            return
        }

        // The click event is labelled by the current state, so a worker already collected logs the
        // un-collect label.
        AppMarKEventUtil.initialize().clickButtonMessage("/chat", if ( collected == 1) "取消收藏" else "收藏",
            if (collected == 1) 30 else 16)

        //1收藏 0取消
        val iCollect = if(collected == 1) 0 else 1;
                // collected == 1 sends 0 and any other value sends 1, which toggles the state; a
                // missing service skips the request.
                ServiceHelper.getServiceProvider(IMessageInWorkService::class.java)?.collectWorker(uid.toString(), iCollect)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.compose(LoadingCountProcessTransformer(this))
                ?.subscribe{ root ->
                    if (root.success()) {
                        // Success is reported on the main thread, so setValue is allowed; the
                        // business bean is changed in place and then saved.
                        JgjCommonToast.instance().showShortToast(getApplication(), if(iCollect == 1) "收藏成功" else "已取消收藏", if(iCollect == 1) 1 else 0)
                        _mCollectResultLiveData.value = iCollect == 1
                        groupExtendDataInfo?.collectedWorker = iCollect
                        updateGroupExtendDataInfo(uid, iCollect, groupExtendDataInfo)
                    } else {
                        JgjCommonToast.instance().showShortToast(getApplication(), "收藏失败", -2)
                    }
                }?.add()

    }

    fun updateGroupExtendDataInfo(uid: Long?, collectedState: Int, groupExtendDataInfo: BusinessInfo?, modifyType: Int = 0) {
        if (uid == null) {
            return
        }
        // Runs on the caller's thread, which is the main thread when called from collectWorker.
        consolelog("更新组扩展字段->更新前1:" + JsonProxy.instance().toJson(groupExtendDataInfo))
        // A given bean is saved as JSON for this uid as it is.
        if (groupExtendDataInfo != null) {
            DBMsgConversationRepository.getInstance().updateGroupExtendInfo(uid,JsonProxy.instance().toJson(groupExtendDataInfo))
        } else {
            //groupExtendDataInfo为空再次查询一下
            val result = DBMsgConversationRepository.getInstance().queryGroupInfoForBeUid(uid, 2)
            consolelog("更新组扩展字段->查询本地$result")
            if (result != null) {
                val businessInfo = result.businessInfo
                if (businessInfo != null) {
                    JsonUtil.fromJson(businessInfo, BusinessInfo::class.java)?.let {
                        // modifyType 0 sets the collect state, any other value clears
                        // uninterestedWorker, and the result is saved back.
                        if(modifyType == 0) {
                            it.collectedWorker = collectedState
                        }else {
                            it.uninterestedWorker = null
                        }
                        DBMsgConversationRepository.getInstance().updateGroupExtendInfo(uid,JsonProxy.instance().toJson(it))
                        consolelog("更新组扩展字段->查询成功" + JsonProxy.instance().toJson(it))
                    }
                }
            }
        }


    }

    private fun createRecommendWorkerByResume(resume: IResumeDetail): IRecruitmentDetail {
        return object : IRecruitmentDetail {}
    }
    /**
     * 查询屏蔽状态，结果通过 _blockInfo 发布
     */
    fun checkBlockInfo() {
        // Builds fixed parameters: page 1, 50 per page, status "1", and calls a new
        // HttpMessageRepository instance.
        val source = io.reactivex.Observable.fromCallable {
            mutableMapOf<String, Any>(
                "job_type" to 0,
                "nextState" to "",
                "pagesize" to 50,
                "pg" to 1,
                "status" to "1"
            )
        }.flatMap { HttpMessageRepository().getBlockInfo(it) }
            .compose(BusinessParamUnpackTransformer())
        val result = source
            .map { data ->
                val blockedInfo = data?.list?.firstOrNull { it?.status == 1 }
                val isBlocked = blockedInfo != null
                // canBlockWorker must be exactly 1; a null field counts as false.
                val canBlockWorker = data?.canBlockWorker == 1
                val isResourceUsable = (data?.canBlockWorker ?: 0) == 1
                Triple(isBlocked, canBlockWorker, isResourceUsable)
            }
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe(
                {
                    // Success posts the triple and any error posts null.
                    _blockInfo.postValue(it)
                },
                {
                    _blockInfo.postValue(null)
                }
            )
        add(result)
    }

    fun getInfoCompletionGuideForBack(beUid:Long?,groupId:Long?):InfoCompleteGuideResp? {
        return try{
            // Blocks the calling thread until the first unpacked response arrives; any exception,
            // including a business error from the unpacking step, returns null.
            CommonRepository.needsInfoCompletionGuide(3, beUid, groupId)
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessParamUnpackTransformer())
                .blockingFirst()
        }catch (e:Exception) {
            null
        }
    }

    fun getWorkerUnInterReason() {
        HttpMessageRepository().getWorkerUnInterReason()
            .compose(LoadingCountProcessTransformer(this))
            .subscribeOn((Schedulers.io()))
            .exceptionSystemOrBusiness()
            .toastException(this)
            .observeMain()
            .subscribe({root ->
                if (root.success() && root.data != null) {
                    // Publishes only a successful response with data, and a null list leaves the
                    // previous reasons in place.
                    root.data?.list?.let {
                        _mUninterestedReasonLiveData.value = it
                    }
                }
            })
            .add()
    }

    fun uninterestOfMessage(
        uid: Long?,
        status: Int,
        reasonInfo: UninterestedWorkerBean,
        groupExtendDataInfo: BusinessInfo?,
        isCancel: Int = 0
    ) {
        // Without a uid the failure toast shows and nothing is sent.
        if (uid == null) {
            JgjCommonToast.instance().showShortToast(getApplication(), "标记失败", -2)
            return
        }

        // The click event is labelled by status, 1 meaning the marking label.
        AppMarKEventUtil.initialize().clickButtonMessage("/chat", if (status == 1) "不适合" else "取消不适合",
            if (status == 1) 14 else 15)
        // A null reason id is sent as 0; the result goes to UninterestOfMessageHandler with the
        // same status, reason, bean and uid.
        ServiceHelper.getServiceProvider(IMessageInWorkService::class.java)?.uninterestOfMessage(uid.toString(), reasonInfo.id
            ?: 0L, isCancel)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.compose(LoadingCountProcessTransformer(this))
            ?.subscribe(UninterestOfMessageHandler(status, this, reasonInfo, groupExtendDataInfo, uid), { it.printStackTrace() })
            ?.add()
    }


    /**
     * 初始化相关的业务
     * @param bean
     * @param pid
     */
    fun getBossCompanyImages(bean: GroupInfoBean?, pid: Long?) {
        // Requires a conversation with a non-zero beUid whose isNew value is non-zero.
        if (bean == null) return
        val beUid = bean.beUid ?: 0;
        if (beUid == 0L) return
        var new = bean.isNew() ?: 0;
        if (new == 0) return
        val accountService =
            ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        // When images exist, the flag is set and today's date in yyyyMMdd form is stored through
        // the same service.
        accountService?.getIndustryImages()?.subscribe { hasImage ->

            if (hasImage == true) {
                _mCompanyExistPicLiveData.value = true
                val todayDate = DateUtils.getTodayDate("yyyyMMdd")
                ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
                    ?.putCompanyGuideMessageValue(todayDate)
            }
            logE("------getBossCompanyImages----${hasImage}")
            // The greeting check runs after every images response, with or without images.
            getMessageGreetingSwitch(bean, pid)
        }?.add()
    }

    fun getMessageGreetingSwitch(bean: GroupInfoBean?, pid: Long?) {
        // Repeats the preconditions of getBossCompanyImages, so the method can also be called on
        // its own.
        if (bean == null) return
        var beUid = bean.beUid ?: 0;
        if (beUid == 0L) return
        var new = bean.isNew() ?: 0;
        if (new == 0) return
        val accountService =
            ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        // A true switch value triggers the greeting fetch, with pid 0 when none was given.
        var subscribe = accountService?.getMessageGreetingSwitch(false)
            ?.subscribe {
                //开关打开
                if (it == true) {
                    //触发去获取欢迎语
                    getCommonPhrase(pid ?: 0)
                }
            }
        subscribe?.let { add(it) }
    }

    /**
     * 获取欢迎语内容
     */
    private fun getCommonPhrase(pid: Long) {
        // The arguments 4, pid, null and 1 are passed to configMessageTerms as given.
        val subscribe = mHttpMessageRepository.configMessageTerms(4, pid, null, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe(
                { resp ->
                    if (resp.success()) {
                        // Takes the last greeting with defaultFlag 1; for words [a(1), b(0), c(1)]
                        // that is c.
                        val words = resp.data.greetingConfig?.words
                            ?.lastOrNull { it.defaultFlag == 1 }?.word
                        // A missing or empty greeting posts nothing.
                        if (!words.isNullOrEmpty()) {
                            _mAutoSendMessage.postValue(words)
                        }
                    }
                }, SystemErrorConsumer.justNetError(this)
            )

        add(subscribe)
    }

    /**
     * 查询消息发送状态
     */
    fun getMsgSendStatus(msgIds: List<Long>) {
        // The ids go out in one request; results and errors go to the two handlers on the io
        // scheduler.
        val subscribe = mHttpMessageRepository.getMsgSendStatus(msgIds)
            .observeOn(Schedulers.io())
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe(GetMsgSendStatusHandler, GetMsgSendStatusErrorHandler)

        add(subscribe)
    }

    fun queryShieldWordsInfoList() {
        viewModelScope.launch(Dispatchers.IO) {
            var queryShieldWordsInfoList = DBShieldWordsRepository.getInstance().queryShieldWordsInfoList()
            logE("getShieldWords:本地风险词数量："+queryShieldWordsInfoList?.size)
            // A null result posts nothing, and entries with null text are dropped.
            queryShieldWordsInfoList?.let { list ->
                this@MessageViewModel._shieldWordsList.postValue(list.mapNotNull { it.text }.toArrayList())
            }
        }
    }

    /**
     * 获取AI消息回复，回复次数未达到上限时才通知ai去回复
     */
    fun getAiWorkReply(groupInfo: GroupInfoBean?, maxReplyCount: Int) {
        // Logs the scene and the reply count held in bottomMaskVisible.
        logE("getAiWorkReply ：" + groupInfo?.extendInfo?.scene + ",,,count:" + bottomMaskVisible.value)
        // Only the "autoApply" and "autoInvite" scenes get an AI reply.
        if (!setOf("autoApply", "autoInvite").contains(groupInfo?.extendInfo?.scene)) {
            return
        }
        // isPay() must return exactly 0; a null value or a missing extend info also returns early.
        if (groupInfo?.extendInfo?.isPay() != 0) return
        // bottomMaskVisible doubles as the count of AI replies; at or above maxReplyCount nothing
        // is requested.
        if ((bottomMaskVisible.value ?: 0) >= maxReplyCount) return

        val paramsMap = ArrayMap<String, Long?>()
        // The request takes the group and reply uid from groupInfoBean's current value, not from
        // the groupInfo argument.
        paramsMap["group_id"] = groupInfoBean.value?.groupId
        paramsMap["reply_uid"] = groupInfoBean.value?.beUid ?: 0
        //roleType 为 1 时 role 传 2，否则传 1
        paramsMap["role"] = (if (groupInfoBean.value?.roleType ?: 1 == 1) 2 else 1).toLong()
        val subscribe = mHttpMessageRepository.getAiWorkReply(paramsMap)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe(
                { resp ->
                    var count = bottomMaskVisible.value ?: 0
                    // Each successful reply raises the count by one; with a max of 3 and a count
                    // of 2 one more request goes out and the count becomes 3, after which calls
                    // return early.
                    count++
                    _bottomMaskVisible.postValue(count)
                }, SystemErrorConsumer.justNetError(this)
            )
        add(subscribe)
    }

    /**
     * 查询群内AI回复消息的数量
     */

    fun queryAiReplyMessageCountInGroup(groupInfo: GroupInfoBean?) {
        viewModelScope.launch(Dispatchers.IO) {

            // Runs queryAiReplyMessageCount on Dispatchers.IO.
            queryAiReplyMessageCount(groupInfo,this@MessageViewModel)
        }
    }

    // The page reads these in the getter form (their properties stand above).
    @JvmName("readRecruitmentLive") fun getRecruitmentLive(): LiveData<IRecruitmentDetail?> = recruitmentLive
    @JvmName("readResumeLive") fun getResumeLive(): LiveData<IResumeDetail?> = resumeLive
    @JvmName("readWorkCardAndAsapLive") fun getWorkCardAndAsapLive(): LiveData<ConversationWorkCardOrAsapVo?> = workCardAndAsapLive
    @JvmName("readShieldWordsList") fun getShieldWordsList(): LiveData<ArrayList<String>> = shieldWordsList
    @JvmName("readBlockInfo") fun getBlockInfo(): LiveData<Triple<Boolean, Boolean, Boolean>?> = blockInfo
    @JvmName("readUploadFilesLiveData") fun getMUploadFilesLiveData(): LiveData<Pair<Long, Boolean>> = mUploadFilesLiveData
    @JvmName("readCollectResultLiveData") fun getMCollectResultLiveData(): LiveData<Boolean> = mCollectResultLiveData
    /**
     * The cast changes only the static type; the stored value can still be null, so observers of
     * this getter must handle null.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("readInterestedResultLiveData") fun getMInterestedResultLiveData(): LiveData<UninterestedWorkerBean> = mInterestedResultLiveData as LiveData<UninterestedWorkerBean>
    @JvmName("readCompanyExistPicLiveData") fun getMCompanyExistPicLiveData(): LiveData<Boolean> = mCompanyExistPicLiveData

    /** Collects (or, when collected, lets go) the worker of the conversation shown. */
    fun collectWorker() {
        // Uses the conversation currently held, and reads the collect state from its business
        // info.
        val info = _conversationInfoLive.value
        val business = info?.groupOtherInfo?.businessInfo
        // A missing collect state counts as 0, so the call collects the worker.
        collectWorker(info?.beUid, business?.collectedWorker ?: 0, business)
    }

    /** The role's common phrases (the kept ones without a tag, or under the common-phrase tag) to the input's panel. */
    private fun refreshCommonPhrases(roleType: Int) {
        // Keeps rows with an empty tag or the SEG_FILTER_TAG_NORMAL tag.
        val phrases = DBMessageShortcutRepository.getInstance().queryAll(roleType)
            .filter { it.tagText.isNullOrEmpty() || it.tagText == SEG_FILTER_TAG_NORMAL }
            .map { MessageShortcutBean.createFromPo(it) }
        // postValue because refreshCommonPhrasesData runs this on Dispatchers.IO.
        _mCommonPhrasesLiveData.postValue(phrases.toMutableList())
    }
}
