/*
 * Drives a one-to-one chat screen: it inflates the view binding, wires pull-to-refresh paging,
 * observes the view model's live data, and turns each emission into list changes, input-bar state,
 * dialogs or sent messages. History loads newest first. Local pages come first, counted by
 * mPageNum against mTotalPageNum, and remote roaming pages follow once local pages run out. Each
 * page is inserted at the top of the adapter. A work card or an "asap" banner may be pinned above
 * the input. The activity also serves long-press menu actions, the privilege-purchase callback and
 * job or worker recommendation flows.
 */
package com.torlanex.messageimpl.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.bean.FileDataInfo
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.GuideDataInfo
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.WorkCardUrlBean
import com.torlanex.messageimpl.bean.vo.ConversationWorkCardOrAsapVo
import com.torlanex.messageimpl.bottomsheet.SpeedDialPrivilegesBuyDialogFragment
import com.torlanex.messageimpl.dialog.MessageChooseUserResumeDialog
import com.torlanex.messageimpl.manager.MessageUserInfoManager
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.messageimpl.uitls.ConversationWorkTools
import com.torlanex.messageimpl.uitls.IMessageLongClickMenu
import com.torlanex.messageimpl.uitls.MessageCommonPhrasesUtils
import com.torlanex.messageimpl.uitls.MessageUtils
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.interfaci.i.SocketMessageReceiveListener
import com.jz.messageimpl.databinding.MessageActivityMessageHomeBinding
import com.jz.scaffold.extension.logE
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.worki.i.IWorkRecommendService
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail

/**
 * Registered for the same route path that navigationMessageActivity builds, so the two strings
 * must stay equal.
 */
@Route(path = "/chat/message")
class MessageActivity : MessageBaseActivity(), SocketMessageReceiveListener,
    IMessageLongClickMenu,//长按消息复制、重发、撤回、删除等
    SpeedDialPrivilegesBuyDialogFragment.OnPrivilegeBuyCallback {//立即拨打特权弹窗回调

    /**
     * Number of local history pages, set when the local total arrives; 0 means there are no local
     * messages and paging goes straight to roaming.
     */
    private var mTotalPageNum = 0
    /**
     * Next local page to request, starting at 1 and incremented after every local page is shown;
     * once it exceeds mTotalPageNum, refresh switches to roaming.
     */
    private var mPageNum = 1//当前刷新翻页的页数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before the init calls below, all of
        // which use mViewBinding.
        mViewBinding = MessageActivityMessageHomeBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initStatusBar()
        initSwipeLayoutView()
        initView()
        initData()
        // Runs last so that incoming messages only reach a fully built list and input bar.
        registerNewMessageReceiver()
    }

    override fun onResume() {
        super.onResume()
        // 从编辑常用语页面返回，更新常用语。
        if (MessageCommonPhrasesUtils.getMEditedCommonPhrase()) {
            // The flag is cleared before refreshing, so one edit causes only one reload of common
            // phrases.
            MessageCommonPhrasesUtils.setMEditedCommonPhrase(false)
            mViewModel.refreshCommonPhrasesData(groupInfo?.roleType)
        }

        //如果webSocket未连接，重新连接
        if (!MessageWebSocketManager.getInstance().webSocketClient.mConnected) {
            // Reconnects on every resume while the socket reports it is not connected, for example
            // after the app returns from the background.
            MessageWebSocketManager.getInstance().connect()
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no user-info callback reaches a destroyed
        // activity.
        MessageUserInfoManager.unregisterUserInfoChangeManager(mUserInfoReceiver)
        super.onDestroy()
    }

    private fun initSwipeLayoutView() {
        mViewBinding.swipeLayout.setOnRefreshListener {
            logE("--initSwipeLayoutView---$mTotalPageNum-----,$mPageNum--")
            // With mTotalPageNum = 3, pulls 1 to 3 read local pages 1 to 3; after the third
            // mPageNum becomes 4, so the next pull asks the server for older messages.
            if (mTotalPageNum == 0 || mPageNum > mTotalPageNum) {
                getRoamMessageList()
            } else {
                getLocalMessageList()
            }
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.toastTipsContent.observe(this) {
            JgjCommonToast.instance()
                .showLongToast(this@MessageActivity, it, -2)
        }
        mViewModel.groupInfoBean.observe(this) {
            // A null bean or a groupId of 0 or less is ignored, so the current groupInfo stays in
            // place.
            val groupId = it?.groupId ?: 0L
            if (groupId > 0) {
                // isNew is carried over from the current group because mAutoSendMessage uses it as
                // the once-only guard; a refreshed bean would otherwise reset it.
                it?.isNew = this@MessageActivity.groupInfo?.isNew
                this@MessageActivity.groupInfo = it
                initPayStateView()
            }
        }

        //达到AI回复条数上限时显示底部遮罩
        mViewModel.bottomMaskVisible.observe(this) {
            // The value is a reply count; the mask and the no-deduction input state both switch on
            // once it reaches maxAiReplyCount.
            mViewBinding.bottomLayout.viewBottomMask.isVisible = it >= maxAiReplyCount
            mViewBinding.bottomLayout.customInputMessageView.setNoDeductionInputViewState(
                it >= maxAiReplyCount,
                scene ?: "",
                roleType,
            )
        }

        //快捷回复词，设置后移除已关闭的快捷回复词
        mViewModel.mShortcutMediatorLiveData.observe(this) {
            mViewBinding.bottomLayout.customInputMessageView.setShortcutData(it)
            // Called after the shortcuts are set so that closed shortcuts are pruned from the
            // fresh list instead of being re-added.
            removeClosedShortcuts()
        }
        //常用语获取成功
        mViewModel.mCommonPhrasesMediatorLiveData.observe(this) { data ->
            mViewBinding.bottomLayout.customInputMessageView.updateCommonPhrasesData(data)
        }
        //移除关闭之后的快捷回复词id
        mViewModel.mRemoveClosedShortcutsLiveData.observe(this) {
            mViewBinding.bottomLayout.customInputMessageView.removeClosedShortcuts(it)
        }
        //监听草稿消息是否存在
        mViewModel.mDraftLiveData.observe(this) { draft ->
            mViewBinding.bottomLayout.customInputMessageView.insertMsgInputChar(draft)
        }
        //表情
        mViewModel.mEmojisLiveData.observe(this) { emojis ->
            mViewBinding.bottomLayout.customInputMessageView.setEmojiData(emojis)
        }

        //自动发送消息
        mViewModel.mAutoSendMessage.observe(this) {
            // isNew == 0 means the automatic message was already sent; setting it to 0 just below
            // makes this observer send at most once per groupInfo.
            val isNew = groupInfo?.isNew == 0
            if (isNew) {
                return@observe
            }
            groupInfo?.isNew = 0
            onSendTextMessage(it)
            // 发送修改打招呼语的引导消息（只发送一次）
            if (!MessageUtils.getSendDefaultChatHiWordSwitch()) {
                // The guide card is sent only while the persisted switch is off, and
                // putSendDefaultChatHiWordSwitch turns it on afterwards, so it is sent once across
                // conversations.
                val dataInfo = GuideDataInfo(
                    "点击前往",
                    "消息→设置→修改打招呼语",
                    0,
                    1,
                    1,
                    "https://bannerClick?open_type=native&open_path=/message_impl/ui/message_term_home",
                    "https://bannerClick?open_type=native&open_path=im/chatsetting/hiword"
                )
                val bean = SendMessageRepository.getInstance()
                    .sendTextMessage(dataInfo, groupInfo, "improveUserInfo")
                // Appended locally right away so the guide shows without waiting for the server
                // echo.
                addListData(bean)
                MessageUtils.putSendDefaultChatHiWordSwitch()
            }
        }

        //本地历史消息总数返回
        mViewModel.mLocalMessageTotalLiveData.observe(this) { total ->
            mTotalPageNum = total
            // With no local history, the automatic message is sent here because the local-page
            // observer, which normally triggers it, will never fire.
            if (total == 0) { //如果本地无消息,自动调用漫游消息
                autoSendMsg()
                getRoamMessageList()
            } else { //如果本地存在消息,展示本地消息
                getLocalMessageList()
            }
        }

        //本地历史消息
        mViewModel.mLocalMessagesLiveData.observe(this) {
            // Stops the refresh spinner started by the pull or by the roaming chain below.
            mViewBinding.swipeLayout.isRefreshing = false
            // Older pages are inserted at index 0 so they appear above the messages already shown.
            mAdapter.addData(0, setMessageUserInfo(it))
            if (mPageNum == 1) {
                autoSendMsg()
                scrollToBottom()
                // A single local page holding fewer than 20 messages cannot fill the screen, so
                // roaming history is fetched at once, and the spinner is shown for that request.
                if (mTotalPageNum == 1 && it.size < 20) {
                    mViewBinding.swipeLayout.isRefreshing = true
                    getRoamMessageList()
                }
            }

            // Incremented after the first-page checks above, so those checks see 1 only on the
            // first local page.
            mPageNum++
        }

        //漫游历史消息
        mViewModel.mRoamMessagesLiveData.observe(this) {
            // Read before inserting; a list that was empty means this is the first content, so the
            // view jumps to the newest message.
            val shouldMoveToBottom = mAdapter.data.size == 0
            mViewBinding.swipeLayout.isRefreshing = false
            mAdapter.addData(0, setMessageUserInfo(it.second))
            if (shouldMoveToBottom) {
                scrollToBottom()
            }
            // When the flag in first is set and fewer than 20 messages came back, pull-to-refresh
            // is disabled and no further history requests are made.
            if (it.first && it.second.size < 20) {
                mViewBinding.swipeLayout.isEnabled = false
            }
        }

        //重发的消息，移到列表末尾
        mViewModel.mResendMessageLiveData.observe(this) {
            // Matches on the client message id, since a failed message may have no server msgId
            // yet.
            val index = mAdapter.data.indexOfFirst { item ->
                item.getClientMsgId() == it.getClientMsgId()
            }
            if (index != -1) {
                val data = mAdapter.data[index]
                data.msgState = it.getMsgState()
                data.sendTime = it.getSendTime()
                // The existing item is updated, removed and re-added at the end, so a resent
                // message moves to the bottom of the list with its new state and send time.
                mAdapter.removeAt(index)
                mAdapter.addData(data)
                scrollToBottom()
            }
        }

        //删除消息
        mViewModel.mDeleteMessageLiveData.observe(this) {
            // A missing id is ignored, since the message may already be gone from the list.
            val index = mAdapter.data.indexOfFirst { item -> item.getClientMsgId() == it }
            if (index != -1) {
                mAdapter.removeAt(index)
            }
        }

        //显示换微信对话框dialog
        mViewModel.mShowChangeWechatDialog.observe(this) {
            showInputDialog(it, false)
        }

        //换微信数据准备就绪，并且发出换微信消息
        mViewModel.exChangeWechatBean.observe(this) { result ->
            result?.let {
                // Stored before sending because the exchange or agree message is built from
                // mWechat.
                mWechat = it.wechat
                if (it.isSend) { //发送换微信消息
                    onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.EXCHANGE_WECHAT)
                } else { //同意，发送同意换微信消息
                    // A null message bean gives msgId 0.
                    agreeWithChangeWeChat(1, it.messageBean?.msgId ?: 0L)
                }
            }
        }

        //联系方式（打电话）按钮
        mViewModel.mMessageCallButtonContact.observe(this) {
            it?.let {
                // button is passed as-is; onPrivilegeBuy later sets the same text with value 2.
                mViewBinding.contactView.setChangeCallPhoneText(it.button)
            }
        }

        /**
         * 立即拨打消息卡片数据检查通过
         */
        mViewModel.callNowLive.observe(this) {
            // A null emission is skipped, so clearing the event cannot fire the flow again.
            if (it == null) return@observe
            if (it.first) {
                //不用弹窗，直接发送立即拨打消息
                onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.CALL)
            } else {
                //弹窗
                val bundle = Bundle()
                // third is the privileges bean and second the new-user flag; the dialog reads them
                // under these argument keys.
                bundle.putParcelable("arg_privileges_bean", it.third)
                bundle.putBoolean("arg_is_new_user", it.second)
                val dialog = SpeedDialPrivilegesBuyDialogFragment()
                dialog.arguments = bundle
                // The dialog's purchase result comes back through onPrivilegeBuy.
                dialog.show(supportFragmentManager, "SpeedDialPrivilegesBuyDialogFragment")
                //消费立即拨打事件
                mViewModel.consumeCallNow()
            }
        }

        /**
         * 申请交换简历卡片数据检查通过
         */
        mViewModel.exchangeCheckWorkCard.observe(this) { it ->
            if (it == null || it.canSend.not()) return@observe
            // For userType 2, a local notification is added to the list, then the exchange card is
            // sent; only the notification goes through addListData.
            if (it.userType == 2) {
                // 发送本地消息（您已申请向对方要简历，待对方回应）
                val bean = SendMessageRepository.getInstance()
                    .sendTextMessage(
                        MessageDataInfo("您已申请向对方要简历，待对方回应"), groupInfo,
                        "notification",
                        1, 3
                    )
                addListData(bean)
                // 发送换简历卡片
                val info = ExChaneWechatDataInfo("我想要一份您的简历，您是否同意")
                SendMessageRepository.getInstance().sendTextMessage(
                    info,
                    groupInfo,
                    "exchangeWorkCard",
                    1,
                    2
                )
            } else {
                // 选择简历再申请换简历
                val workCardUrls = it.workCardUrls
                // With no resume links yet, the view model is asked to load resume info, which can
                // emit here again with links.
                if (workCardUrls.isNullOrEmpty()) {
                    mViewModel.getWorkerResumeInfo()
                } else {
                    showChooseUserResumeDialog(workCardUrls)
                }
            }
        }

        mViewModel.minePostCard.observe(this) {
            // The mine post card is sent as a resume message and appended to the list at once.
            SendMessageRepository.getInstance().sendTextMessage(it, groupInfo, "resume").run {
                addListData(this)
            }
        }

        mViewModel.exchangeWorkCardMessageLive.observe(this) {
            // Updates an exchange-card message that is already in the adapter rather than adding a
            // new one.
            mAdapter.modifyMessageData(it)
        }

        mViewModel.workCardAndAsapLive.observe(this) { workCardAndAsap ->
            if (this@MessageActivity.roleType == 2) {
                // For roleType 2, a saved not-interested reason replaces the card with the reason
                // view, and the card is not shown.
                val unCauses = uninterestedWorkerName()
                // 已设置过不感兴趣原因时，展示不合适原因视图，不展示卡片
                if (!unCauses.isNullOrEmpty()) {
                    showInappropriateReasonView()
                    return@observe
                }
            }
            // 求职卡片消息
            showWorkCardOrAsap(workCardAndAsap)
        }
        mViewModel.recommendJobBasisLive.observe(this) {
            if (it != null) {
                // first is the resume detail and second the manual flag.
                recommendJob(it.first, it.second)
            }
        }
        mViewModel.recommendWorkerBasisLive.observe(this) {
            if (it != null) {
                // first is the recruitment detail and second the manual flag.
                recommendWorker(it.first, it.second)
            }
        }
        mViewModel.mUninterestedReasonLiveData.observe(this) {
            if (it.isNullOrEmpty().not()) {
                // The non-empty check makes the !! here safe to reach.
                showChooseInappropriateReasonDialog(it!!)
            }
        }
    }

    /**
     * 多简历选择弹窗
     */
    private fun showChooseUserResumeDialog(workCardUrls: MutableList<WorkCardUrlBean>) {
        // An empty list does nothing, so the caller must fetch resume info itself in that case.
        if (workCardUrls.isEmpty()) return
        // With exactly one resume there is nothing to choose, so it is sent as a file message
        // without a dialog.
        if (workCardUrls.size == 1) { // 单份简历直接发送
            SendMessageRepository.getInstance().sendTextMessage(
                FileDataInfo(workCardUrls[0].name, workCardUrls[0].url),
                groupInfo,
                "file"
            ).run {
                addListData(this)
            }
            return
        }
        MessageChooseUserResumeDialog.showDialog(
            this@MessageActivity,
            workCardUrls
        ) { code, name, url ->
            if (code == 2) {
                SendMessageRepository.getInstance().sendTextMessage(
                    FileDataInfo(name, url),
                    groupInfo,
                    "file"
                ).run {
                    addListData(this)
                }
            } else {
                mViewModel.getWorkerResumeInfo()
            }
        }
    }

    /**
     * 获取本地缓存的历史消息
     */
    private fun getLocalMessageList() {
        // Uses mPageNum as it stands; the local-page observer advances it after the page arrives.
        mViewModel.getLocalMessageList(mPageNum, groupInfo?.groupId)
    }

    /**
     * 获取远端的历史消息
     */
    private fun getRoamMessageList() {
        //取列表中最小的正数msgId
        val msgId = if (mAdapter.data.isNotEmpty()) {
            // Ignores items with a null or non-positive msgId, such as unsent local messages. If
            // every item is like that, minByOrNull gives null and null is passed on as the cursor.
            mAdapter.data.filter { (it.getMsgId() ?: 0L) > 0 }.minByOrNull { it.getMsgId()!! }
                ?.getMsgId()
        } else {
            // An empty list sends 0 as the cursor.
            0L
        }
        mViewModel.getRoamMessageList(groupInfo?.groupId, msgId)
    }

    private fun showWorkCardOrAsap(workCardAndAsap: ConversationWorkCardOrAsapVo?) {
        // A null value hides the banner and both cards. The container's visibility is computed
        // after the cards are hidden, so it always ends up gone here.
        if (workCardAndAsap == null) {
            mViewBinding.llAsap.isGone = true
            mViewBinding.cardRecruitment.isGone = true
            mViewBinding.cardResume.isGone = true
            mViewBinding.slWorkCard.isGone =
                !mViewBinding.cardRecruitment.isVisible && !mViewBinding.cardResume.isVisible
        } else {
            // Showing the banner hides both cards, and the banner itself stays hidden when its
            // text is null or blank.
            if (workCardAndAsap.showAsap) {
                mViewBinding.cardRecruitment.isGone = true
                mViewBinding.cardResume.isGone = true
                mViewBinding.slWorkCard.isGone =
                    !mViewBinding.cardRecruitment.isVisible && !mViewBinding.cardResume.isVisible
                mViewBinding.tvWorkAsapText.text = workCardAndAsap.asapText
                mViewBinding.llAsap.isGone = workCardAndAsap.asapText.isNullOrBlank()
            } else {
                mViewBinding.llAsap.isGone = true
                val recruitment = workCardAndAsap.recruitment
                val recruitState = recruitment?.readRecruitState()
                // The recruitment card is used only with a non-null recruit state other than
                // 51027; otherwise the resume card is tried next.
                if (recruitment != null && recruitState != null && recruitState != 51027) {
                    mViewBinding.cardRecruitment.setData(
                        recruitment,
                        workCardAndAsap.initiator
                    )
                    // When the already-displayed flag is present, it sets the card's starting
                    // collapse state.
                    workCardAndAsap.workCardAlreadyDisplayed?.run {
                        mViewBinding.cardRecruitment.initializeCollapse(this)
                    }
                    mViewBinding.cardRecruitment.isVisible = true
                    mViewBinding.cardResume.isGone = true
                    //本地记录已展示过名片
                    ConversationWorkTools.markConversationWorkCardAlreadyDisplayed(
                        groupInfo?.groupId,
                    )
                } else if (workCardAndAsap.resume != null) {
                    // The resume card is given the title of the loaded recruitment, or null when
                    // recruitmentLive holds no IRecruitmentDetail.
                    val loc = (mViewModel.recruitmentLive.value as? IRecruitmentDetail)?.readTitle()
                    mViewBinding.cardResume.setData(
                        workCardAndAsap.resume,
                        workCardAndAsap.initiator,
                        loc
                    )
                    workCardAndAsap.workCardAlreadyDisplayed?.run {
                        mViewBinding.cardResume.initializeCollapse(this)
                    }
                    mViewBinding.cardRecruitment.isGone = true
                    mViewBinding.cardResume.isVisible = true
                    //本地记录已展示过名片
                    ConversationWorkTools.markConversationWorkCardAlreadyDisplayed(
                        groupInfo?.groupId,
                    )
                } else {
                    mViewBinding.cardRecruitment.isGone = true
                    mViewBinding.cardResume.isGone = true
                }
                // The container is shown only while one of its cards is visible.
                mViewBinding.slWorkCard.isVisible =
                    mViewBinding.cardRecruitment.isVisible || mViewBinding.cardResume.isVisible
            }
            // Scrolls so that the pinned card or banner does not hide the newest messages.
            if (mViewBinding.slWorkCard.isVisible || mViewBinding.llAsap.isVisible) { // 如果展示卡片则滚动到底部
                scrollToBottom()
            }
        }
    }

    override fun copy(messageInfoBean: MessageInfoBean) {
        // Parses the stored JSON as a text message, so copy only gives useful text for text-type
        // messages.
        val info = JsonProxy.instance()
            .fromJson(messageInfoBean.dataJson, MessageDataInfo::class.java)
        KeyboardUtils.setClipboardContent(this@MessageActivity, info.text)
        JgjCommonToast.instance().showShortToast(
            this@MessageActivity, "复制成功", 1
        )

    }

    override fun reCall(messageInfoBean: MessageInfoBean) {
        // Recall uses the server msgId, so it applies only to messages that were already
        // delivered.
        SendMessageRepository.getInstance().sendReCallMessage(
            messageInfoBean.getMsgId(),
            groupInfo
        )
    }

    override fun resend(messageInfoBean: MessageInfoBean) {
        // The result comes back through mResendMessageLiveData, which moves the item to the end.
        mViewModel.resendMessage(groupInfo, messageInfoBean)
    }

    override fun delete(messageInfoBean: MessageInfoBean) {
        // Removal from the list happens in the mDeleteMessageLiveData observer.
        mViewModel.deleteMessage(messageInfoBean)
    }

    override fun onPrivilegeBuy() {
        // 购买成功后提示，并更新联系方式中的拨打按钮
        Handler(Looper.getMainLooper()).post {
            JgjWeakToast.instance().showShortToast(this, "购买成功，您可以立即拨打牛人电话", 1)
            // Switches the contact view's call button to its state 2 after a purchase.
            mViewBinding.contactView.setChangeCallPhoneText(2)
        }
    }


    private fun recommendJob(
        resumeDetail: IResumeDetail?,
        isManual: Boolean
    ) {
        // Blank city codes are dropped and the rest are joined with commas; a null resume or null
        // city list gives null.
        val mExpectCities = resumeDetail?.readExpectCities()?.mapNotNull {
            val readCode = it.readCode()
            if (readCode.isNullOrBlank()) null
            else readCode
        }?.joinToString(",")
        // Full-time and part-time expected work types are concatenated and their ids joined, with
        // null or 0 ids dropped, so ids 5, 0, null and 7 give "5,7". A null resume gives an empty
        // string.
        val mWorkerTypeIds = resumeDetail?.let {
            val defaultTime = it.readExpectFullTime().orEmpty()
            val temporaryTime = it.readExpectPartTime().orEmpty()
            defaultTime + temporaryTime
        }?.mapNotNull {
            val readId = it.readId()
            if (readId == null || readId == 0L) null
            else readId
        }?.joinToString(",").orEmpty()
        if (resumeDetail == null) {
            // A missing resume closes the screen only for automatic requests; a manual one just
            // returns. Both return before finishRecommendJob.
            if (isManual.not()) {
                finish()
            }
            return
        } else {
            val service =
                ARouter.getInstance().navigation(IWorkRecommendService::class.java)
            // A null service from the router skips the recommendation, but finishRecommendJob
            // still runs below.
            service?.recommendJob(
                activity = this@MessageActivity,
                cityCode = mExpectCities,
                workTypeIds = mWorkerTypeIds,
                sourceUid = this.groupInfo?.beUid,
                finishCallback = {
                    if (isManual) {
                        JgjCommonToast.instance().showShortToast(
                            this@MessageActivity,
                            "项目已推荐给对方",
                            1
                        )
                    }
                },
                cancelCallback = {
                    if (isManual) {
                        JgjCommonToast.instance().showShortToast(
                            this@MessageActivity,
                            "已取消推荐",
                            null
                        )
                    }
                }
            )
        }
        // Tells the view model the recommendation request was handled.
        mViewModel.finishRecommendJob()
    }

    private fun recommendWorker(recruitmentDetail: IRecruitmentDetail?, isManual: Boolean) {
        // Same rule as recommendJob: an automatic request with no recruitment detail closes the
        // activity and returns before finishRecommendWorker.
        if (recruitmentDetail == null) {
            if (isManual.not()) {
                finish()
            }
            return
        } else {
            val cityCode = recruitmentDetail.readCityCode()
            // Work-type ids with null or 0 values are dropped; a null work-type list gives an
            // empty string.
            val mWorkTypeIds = recruitmentDetail.readWorkType()
                ?.mapNotNull {
                    val readId = it.readId()
                    if (readId == null || readId == 0L) null
                    else readId
                }
                ?.joinToString(",")
                .orEmpty()
            val service =
                ARouter.getInstance().navigation(IWorkRecommendService::class.java)
            // Unlike recommendJob, the city code is taken from the recruitment detail as a single
            // value.
            service?.recommendWorker(
                activity = this@MessageActivity,
                cityCode = cityCode,
                workTypeIds = mWorkTypeIds,
                sourceUid = this.groupInfo?.beUid,
                finishCallback = {
                    if (isManual) {
                        JgjCommonToast.instance().showShortToast(
                            this@MessageActivity,
                            "项目已推荐给对方",
                            1
                        )
                    }
                },
                cancelCallback = {
                    if (isManual) {
                        JgjCommonToast.instance().showShortToast(
                            this@MessageActivity,
                            "已取消推荐",
                            null
                        )
                    }
                }
            )
        }
        // Tells the view model the worker recommendation request was handled.
        mViewModel.finishRecommendWorker()
    }

    companion object {
        /**
         * 跳转消息页面
         */
        fun navigationMessageActivity(
            groupInfo: GroupInfoBean,
            isAutoMessage: Boolean = false,
            autoMessageText: String = "",
            autoGreetingPid: Long = 0L,
        ) {
            // The extra keys must match the ones the chat screen reads; the same route path
            // appears in the class's Route annotation.
            ARouter.getInstance().build("/chat/message")
                .withSerializable("group_info", groupInfo)
                .withString("auto_message_text", autoMessageText)
                .withBoolean("is_auto_send_message", isAutoMessage)
                .withLong("auto_greeting_pid", autoGreetingPid)
                .navigation()
        }
    }
}
