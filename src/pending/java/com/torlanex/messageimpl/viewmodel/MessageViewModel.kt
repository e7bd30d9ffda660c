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

/**
 * Holds the state for one chat conversation page. Each screen concern gets a private
 * MutableLiveData and a public LiveData view. The work card and ASAP card are derived by combining
 * several of these.
 */
class MessageViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Number of messages requested per page when loading history.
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
    private val mRecruitmentServer = ARouter.getInstance().navigation(IRecruitmentService::class.java)

    /** 本地消息总数关联数据*/
    private val _mLocalMessageTotalLiveData: MutableLiveData<Int> = MutableLiveData()

    /** 会话聊天记录关联数据*/
    private val _mLocalMessagesLiveData: MutableLiveData<MutableList<MessageInfoBean>> =
        MutableLiveData()

    /** 拉取聊天漫游数据*/
    private val _mRoamMessagesLiveData: MutableLiveData<Pair<Boolean, MutableList<MessageInfoBean>?>> =
        MutableLiveData()

    /** 文件图片媒体上传数据关联实体*/
    private val _mUploadFilesLiveData: MutableLiveData<Pair<Long, Boolean>> =
        MutableLiveData()

    /** emoji表情标识 数据*/
    private val _mEmojisLiveData: MutableLiveData<MutableList<MessageEmojiBean>> =
        MutableLiveData()

    /** 草稿数据*/
    private val _mDraftLiveData: MutableLiveData<String> =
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
    private val _toastTipsContent = MutableLiveData<String>()

    /** 交换求职动态卡片状态*/
    private val _exchangeCheckWorkCard = MutableLiveData<MessageCheckUserExchangeWorkCard>()

    /** 已更改微信号信息刷新状态数据*/
    private val _mChangeWechatStateLiveData = MutableLiveData<MessageInfoBean>()

    /** 发起交换微信号码关联展示弹出框*/
    private val _mShowChangeWechatDialog = MutableLiveData<MessageInfoBean>()

    /** 拉起立即呼通相关 参数*/
    private val _callNowLive =
        MutableLiveData<Triple<Boolean, Boolean, ActivityCustomConfigsBean>>()

    /** 消息页中短句数据集合*/
    private val _mMessageShortcutLiveData: MutableLiveData<MutableList<MessageShortcutBean>> =
        MutableLiveData()

    /** 消息页中短句数据集合 融合弹框关闭数据func 高级函数*/
    private val _mShortcutMediatorLiveData: MediatorLiveData<MutableList<MessageShortcutBean>> =
        MediatorLiveData()

    /** 消息页常用语集合*/
    private val _mCommonPhrasesLiveData: MutableLiveData<MutableList<MessageShortcutBean>> =
        MutableLiveData()

    /** 消息页常用语和常用集合 融合弹框关闭数据func 高级函数*/
    private val _mCommonPhrasesMediatorLiveData: MediatorLiveData<MutableList<MessageShortcutBean>> =
        MediatorLiveData()

    /** 移除已关闭的短句、常用语*/
    private val _mRemoveClosedShortcutsLiveData: MutableLiveData<Int> = MutableLiveData()

    /** 自动发送的消息*/
    private val _mAutoSendMessage: MutableLiveData<String> = MutableLiveData()

    /** 交换求职动态邀请卡内容*/
    private val _exchangeWorkCardMessageLive: MutableLiveData<MessageInfoBean> = MutableLiveData()

    /** 用户聊天右侧信息数据*/
    private val _groupInfoBean = MutableLiveData<GroupInfoBean?>()

    /** 用户不感兴趣选择理由数据*/
    private val _mUninterestedReasonLiveData: MutableLiveData<MutableList<MessageUninterestedReasonBean>> =
        MutableLiveData()

    /** 当前公司是否存在图片*/
    private val _mCompanyExistPicLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /** 最后一条收到的聊天消息*/
    private val _lastUserMessageLive = MutableLiveData<MessageInfoBean?>()

    /** 当前登录账户下聊天详情信息数据*/
    private val _conversationInfoLive = MutableLiveData<GroupInfoBean?>()

    /** 会话中求职动态卡片是否已展示*/
    private val _conversationWorkCardAlreadyDisplayedLive = MutableLiveData<Boolean>()


    /** 招聘详情信息*/
    private val _recruitmentLive = MutableLiveData<IRecruitmentDetail?>()

    /**
     * Read-only view of the recruitment detail. The same backing data also feeds the combined card
     * state.
     */
    val recruitmentLive: LiveData<IRecruitmentDetail?> = _recruitmentLive

    /** 简历详情信息*/
    private val _resumeLive = MutableLiveData<IResumeDetail?>()

    /**
     * Read-only view of the resume detail. The same backing data also feeds the combined card
     * state.
     */
    val resumeLive: LiveData<IResumeDetail?> = _resumeLive

    /** 快速行动中获取推荐工作的基础信息*/
    private val _recommendJobBasisLive: MutableLiveData<Pair<IResumeDetail, Boolean>?> =
        MutableLiveData()

    /** 快速行动中获取推荐工人的基础信息*/
    private val _recommendWorkerBasisLive: MutableLiveData<Pair<IRecruitmentDetail, Boolean>?> =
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
    private val _mInterestedResultLiveData: MutableLiveData<UninterestedWorkerBean?> =
        MutableLiveData()

    /** 收藏或取消收藏请求结果*/
    private val _mCollectResultLiveData = MutableLiveData<Boolean>()

    /** 内部 RecyclerView 底部遮罩是否可见*/
    private val _bottomMaskVisible = MutableLiveData<Int>()

    /**
     * Each getter exposes its backing MutableLiveData as read-only LiveData, so only this view
     * model can set or post values.
     */
    val mLocalMessageTotalLiveData: LiveData<Int>
        get() = _mLocalMessageTotalLiveData

    val mLocalMessagesLiveData: LiveData<MutableList<MessageInfoBean>>
        get() = _mLocalMessagesLiveData

    val mRoamMessagesLiveData: LiveData<Pair<Boolean, MutableList<MessageInfoBean>?>>
        get() = _mRoamMessagesLiveData

    val mUploadFilesLiveData: LiveData<Pair<Long, Boolean>>
        get() = _mUploadFilesLiveData

    val mEmojisLiveData: LiveData<MutableList<MessageEmojiBean>>
        get() = _mEmojisLiveData

    val mDraftLiveData: LiveData<String>
        get() = _mDraftLiveData

    val mResendMessageLiveData: LiveData<MessageInfoBean>
        get() = _mResendMessageLiveData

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

    val callNowLive: LiveData<Triple<Boolean, Boolean, ActivityCustomConfigsBean>>
        get() = _callNowLive

    val mMessageShortcutLiveData: LiveData<MutableList<MessageShortcutBean>>
        get() = _mMessageShortcutLiveData

    val mShortcutMediatorLiveData: LiveData<MutableList<MessageShortcutBean>>
        get() = _mShortcutMediatorLiveData

    val mCommonPhrasesLiveData: LiveData<MutableList<MessageShortcutBean>>
        get() = _mCommonPhrasesLiveData

    val mCommonPhrasesMediatorLiveData: LiveData<MutableList<MessageShortcutBean>>
        get() = _mCommonPhrasesMediatorLiveData

    val mRemoveClosedShortcutsLiveData: LiveData<Int>
        get() = _mRemoveClosedShortcutsLiveData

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

    val workCardAndAsapLive: LiveData<ConversationWorkCardOrAsapVo?>
        get() = _workCardAndAsapLive

    val recommendJobBasisLive: LiveData<Pair<IResumeDetail, Boolean>?>
        get() = _recommendJobBasisLive

    val recommendWorkerBasisLive: LiveData<Pair<IRecruitmentDetail, Boolean>?>
        get() = _recommendWorkerBasisLive

    val shieldWordsList: LiveData<ArrayList<String>>
        get() = _shieldWordsList

    val blockInfo: LiveData<Triple<Boolean, Boolean, Boolean>?>
        get() = _blockInfo

    val mInterestedResultLiveData: LiveData<UninterestedWorkerBean?>
        get() = _mInterestedResultLiveData

    val mCollectResultLiveData: LiveData<Boolean> get() = _mCollectResultLiveData

    /** 内部 RecyclerView 底部遮罩是否可见*/
    val bottomMaskVisible: LiveData<Int> get() = _bottomMaskVisible

    /**
     * The mediator sources are wired here, before any view can observe the exposed getters. A
     * source added later would miss values already emitted to earlier observers.
     */
    init {
        assembleWorkCardAndAsap()
        assembleShortcutAndCommonPhrases()
    }

    /**
     * Listeners are detached before the list is cleared, so no upload manager still calls back
     * into this cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        // Both steps act on the same list. Clearing first would leave the listeners attached.
        with(mUploadTaskProcessManagers) {
            forEach {
                it.setOnUploadTaskListener(null)
            }
            clear()
        }
    }

    /** 组装工作卡片和 ASAP 的数据信息*/
    private fun assembleWorkCardAndAsap() {
        // Each source re-runs handleWorkCardAndAsap with its own new value plus the current value
        // of the other five, so the card is rebuilt from the latest state whatever changed.
        // Sources only deliver while this mediator has an active observer. Any input except the
        // manual-close flag may still be null, so the handler must accept partial data. Adding the
        // same source twice with a different observer throws.
        _workCardAndAsapLive.addSource(_conversationInfoLive) {
            handleWorkCardAndAsap(
                it, _conversationWorkCardAlreadyDisplayedLive.value, _lastUserMessageLive.value,
                _asapCloseByManualLive.value == true,
                _recruitmentLive.value, _resumeLive.value
            )
        }

        // Re-evaluates when the work card is marked displayed, so a card already shown can be
        // dropped from the result.
        _workCardAndAsapLive.addSource(_conversationWorkCardAlreadyDisplayedLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value, it, _lastUserMessageLive.value,
                _asapCloseByManualLive.value == true,
                _recruitmentLive.value, _resumeLive.value
            )
        }

        // A newly received message can change the card, so the last message is part of the input.
        _workCardAndAsapLive.addSource(_lastUserMessageLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value,
                _conversationWorkCardAlreadyDisplayedLive.value, it,
                _asapCloseByManualLive.value == true, _recruitmentLive.value, _resumeLive.value
            )
        }

        // This source starts at false, so the first time the mediator becomes active it fires at
        // least once, even if nothing else has been set. In that case the other five inputs are
        // null. "== true" elsewhere treats an unset flag as not closed.
        _workCardAndAsapLive.addSource(_asapCloseByManualLive) {
            handleWorkCardAndAsap(
                _conversationInfoLive.value,
                _conversationWorkCardAlreadyDisplayedLive.value, _lastUserMessageLive.value,
                it == true, _recruitmentLive.value, _resumeLive.value
            )
        }

        // Recruitment and resume details are inputs too, so loading either one can change which
        // card is shown without any new message.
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

}
