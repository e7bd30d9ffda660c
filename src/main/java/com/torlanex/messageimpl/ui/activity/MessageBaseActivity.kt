/*
 * Runs one chat conversation screen for both roles, with roleType 1 and 2 choosing which views,
 * checks and contact flows apply. initView reads the serialized group info from the intent and
 * wires the views; initData reads groupId and roleType, which only initGroupInfo (called from
 * initView) assigns, and starts the ViewModel loads. Outgoing messages go into the adapter at once
 * through addListData; socket receipts, upload results matched by clientMsgId, and connection
 * failures then update their msgState. Incoming socket callbacks move to the UI thread through
 * onMessageReceive. Leaving goes through onBack and finish, which store the last message id, may
 * show a recommendation or guide prompt, and save the draft.
 */
package com.torlanex.messageimpl.ui.activity

import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.messagei.i.ISendMessage
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.bean.ExChangeWeChatBean
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.ImageDataInfo
import com.torlanex.messageimpl.bean.LocationDataInfo
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.MessageUninterestedReasonBean
import com.torlanex.messageimpl.bean.UserInfoBean
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.bean.dto.UninterestedWorkerBean
import com.torlanex.messageimpl.dialog.ChooseInappropriateReasonDialog
import com.torlanex.messageimpl.dialog.DialogInputWechatNumber
import com.torlanex.messageimpl.manager.MessageUserInfoManager
import com.torlanex.messageimpl.media.MediaPlayerManager
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.receiver.MessageUserInfoUpdateReceiver
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.messageimpl.socket.filter.MessageActivityFilter
import com.torlanex.messageimpl.ui.adapter.MessageAdapterV2
import com.torlanex.messageimpl.ui.delegate.MessageClickDelegate
import com.torlanex.messageimpl.uitls.ConversationWorkTools
import com.torlanex.messageimpl.uitls.KeyboardHelper
import com.torlanex.messageimpl.uitls.MessageTextUtils
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.view.KeyboardPopupWindow
import com.torlanex.messageimpl.viewmodel.MessageViewModel
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.ImageUtils
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.bottomsheet.GuideBottomSheet
import com.jz.common.compat.service.IGuidePerfectResume
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.impl.SimpleContactResultListener
import com.jz.common.dialog.guideperfectresume.DialogGuidePerfectResumeTips
import com.jz.common.interfaci.i.SocketMessageReceiveListener
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.DensityUtils
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageActivityMessageHomeBinding
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.scaffold.size
import com.jz.scaffold.typeface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description 统一使用一个Activtiy，适配不同角色身份
 */
open class MessageBaseActivity:BasicActivity<MessageViewModel>(),ISendMessage,
    SocketMessageReceiveListener {

    /**
     * Log tag exposed to subclasses; this class logs through logE and the adapter's consoleLog
     * instead.
     */
    protected val TAG = "MessageActivityTag"

    /**
     * 这里处理点击事件
     */
    internal var mMessageClickDelegate: MessageClickDelegate? = null

    /**
     * lateinit binding used by almost every method here; reading it before it is assigned throws
     * UninitializedPropertyAccessException, so nothing that touches views may run before that.
     */
    protected lateinit var mViewBinding: MessageActivityMessageHomeBinding

    /**
     * Conversation data from the intent extra "group_info". Several flows change it in place:
     * roleType in sendMessageReceipt, extendInfo.isPay in modifyPayState, and the collected or
     * uninterested flags in the observers.
     */
    var groupInfo: GroupInfoBean? = null

    /**
     * Scene string copied from groupInfo.extendInfo, or empty when missing. It chooses the
     * bottom-mask toast text and is passed to the shortcut view.
     */
    protected var scene: String? = null

    /**
     * Set from groupInfo.groupId in initGroupInfo. Later reads fall back to 0L where a non-null id
     * is needed.
     */
    protected var groupId: Long? = null

    /**
     * Taken from groupInfo.roleType, or from UserManager.getUserRole(1) when the group has none.
     * Visibility and contact branches compare it only against 1 and 2, so any other value takes
     * the "else" paths.
     */
    protected var roleType: Int? = null

    protected var mWechat:String? = null

    /**
     * Created with the activity, so adapter.data exists before any load. Every send, receive and
     * status update changes this list and notifies positions on it.
     */
    protected var mAdapter: MessageAdapterV2 = MessageAdapterV2()

    /**
     * Created lazily in setKeyboardVisibilityEventListener, then released and cleared in
     * onDestroy.
     */
    private var mKeyboardHelper: KeyboardHelper? = null

    /**
     * Limit passed to getAiWorkReply after each confirmed send.
     */
    protected var maxAiReplyCount = 30

    /**
     * When true, onBack runs the recommendation and guide checks before closing; when false it
     * finishes right after storing the last message id.
     */
    var _blockBack = true

    /**
     * Only forwards to the interface's default onSocketOpen. Nothing here reacts to a reconnect.
     */
    override fun onSocketOpen(code: Int?, reason: String?) {
        super<SocketMessageReceiveListener>.onSocketOpen(code, reason)
    }

    /**
     * The last message whose type the list-show helper maps to 1 serves two purposes: it is stored
     * as the conversation's last message, and it is the input for the recommendation checks. It
     * can be null when no such message exists.
     */
    fun onBack(){
        val lastMessage = mAdapter.data.lastOrNull {
            return@lastOrNull MessageTypeListShowUtils.getListShowValue(it.msgType) == 1
        }
        // Runs only when the adapter has data and that message has a positive id. The stored id is
        // the found message, and the last argument is the largest msgId in the list, with null ids
        // counted as 0. For example, ids [5, 9, null] with the last showable message id 9 store 9
        // and a max of 9.
        if (mAdapter.data.isNotEmpty()) {
            val id = lastMessage?.msgId ?: 0L
            if (id > 0) {
                DBMsgConversationRepository.getInstance().updateLastMessageId(
                    id, JsonProxy.instance().toJson(lastMessage), groupId,
                    mAdapter.data.maxOf { it.msgId ?: 0L }
                )
            }
        }

        // With blocking off, the page closes here without any recommendation or guide check.
        if (!_blockBack) {
            finish()
            return
        }

        // The checks run on the IO dispatcher. Each outcome switches back to Main before touching
        // the ViewModel's UI-facing calls or calling finish.
        lifecycleScope.launch(Dispatchers.IO) {
            val tools = ConversationWorkTools
            // A missing recruitment or state reads as 1, so recruitOnline defaults to true.
            val recruitOnline = (mViewModel.getRecruitmentLive().value?.readRecruitState() ?: 1) == 1

            // 推荐职位优先，其次推荐工人，最后是完善信息弹框
            if (tools.checkIfRecommendJob(groupInfo?.groupId, groupInfo?.roleType, lastMessage, recruitOnline)) {
                withContext(Dispatchers.Main) { mViewModel.recommendJob(false, lastMessage) }
            } else if (tools.checkIfRecommendWorker(groupInfo?.groupId, groupInfo?.roleType, lastMessage)) {
                withContext(Dispatchers.Main) { mViewModel.recommendWorker(false, lastMessage) }
            } else if (roleType == 1 && (DialogGuidePerfectResumeTips.count < 2 &&
                        System.currentTimeMillis() - DialogGuidePerfectResumeTips.lastGetTime >= 120000)) {
                val guide = mViewModel.getInfoCompletionGuideForBack(groupInfo?.beUid, groupInfo?.groupId)
                withContext(Dispatchers.Main) {
                    // A null guide response closes the page. Otherwise the page stays open behind
                    // the bottom sheet, and the sheet's button leaves through the resume guide
                    // service.
                    if (guide != null) showInfoCompletionGuideDialog(guide) else finish()
                }
            } else {
                withContext(Dispatchers.Main) { finish() }
            }
        }
    }

    /**
     * Shows the info-completion bottom sheet. The message is rendered at 18sp bold, and the button
     * text comes from guideInfo.buttonName.
     */
    internal fun showInfoCompletionGuideDialog(guideInfo: InfoCompleteGuideResp) {
        val content = guideInfo.message.size(DensityUtils.sp2px(this, 18f)).typeface(Typeface.BOLD)
        GuideBottomSheet.Builder(this)
            .setIcon(R.drawable.common_ic_guide_info_complete)
            .setIconSize(DensityUtils.dp2px(100f))
            .setSurfaceDrawable(ContextCompat.getDrawable(this, R.drawable.common_bg_guide_info_complete))
            .setContentText(content)
            .setEndButtonText(guideInfo.buttonName)
            .setOnEndButtonClickListener { dialog, _ ->
                AppMarKEventUtil.initialize().reportClickCompleteInGuid(guideInfo.buttonName)
                // The IGuidePerfectResume service is looked up through ARouter, and the safe call
                // skips the jump when no implementation is found. The dialog is dismissed either
                // way.
                ARouter.getInstance().navigation(IGuidePerfectResume::class.java)?.guideSkip(this, guideInfo)
                dialog.dismiss()
            }
            .build()
            .show()
        // Recorded as soon as the sheet is shown, not when its button is clicked.
        ConversationWorkTools.onInfoCompletionGuided()
    }

    /**
     * Accessors that let delegates and other collaborators reach the adapter, binding and
     * ViewModel of this page.
     */
    fun getMessageAdapter(): MessageAdapterV2 {
        return mAdapter
    }

    fun getViewBinding(): MessageActivityMessageHomeBinding{
        return mViewBinding
    }

    fun getMessageViewModel(): MessageViewModel {
        return mViewModel
    }

    /**
     * Back press goes through onBack, so the system never closes the page without the last-message
     * update and the checks.
     */
    override fun onBackPressed() {
        this@MessageBaseActivity.onBack()
    }

    override fun onDestroy() {
        // The delayed contact reminder and guide check are removed before teardown so they cannot
        // reach the ViewModel after the page is destroyed.
        _handler.removeCallbacksAndMessages(null)
        // The socket receiver is unregistered after the framework teardown, and the keyboard
        // observer is released so neither keeps calling into the destroyed page.
        super.onDestroy()
        MessageWebSocketManager.getInstance().unregisterReceiver(this)
        mKeyboardHelper?.release()
        mKeyboardHelper = null
        mMessageClickDelegate = null
    }

    override fun onPause() {
        super.onPause()
        // Any voice message playing stops whenever the page leaves the foreground.
        MediaPlayerManager.getInstance().stopPlay()
    }

    override fun finish() {
        // The draft is saved before super.finish, while the input view can still be read. Every
        // close path, including the nav back icon and the results from the manager page, goes
        // through here.
        this.saveOrDeleteDraftMessage()
        super.finish()
    }

    override fun createViewModel(): MessageViewModel {
        // Scoped to this activity, so the same MessageViewModel survives configuration changes.
        return ViewModelProvider(this).get(MessageViewModel::class.java)
    }

    override fun subscribeData() {
        super.subscribeData()
        // Each upload result is a pair of client id and success flag. The matching bubble gets
        // state 0 on success or 2 on failure. For example, (1234, false) marks the item whose
        // clientMsgId is "1234" as failed. A result whose id is not in the list is ignored.
        mViewModel.getMUploadFilesLiveData().observe(this){
            val index = mAdapter.data.indexOfFirst { item -> item.clientMsgId == it.first.toString() }
            if (index != -1) {
                mAdapter.data[index].msgState = if (it.second)  0 else 2
                mAdapter.notifyItemChanged(index)
            }
        }
        // A Triple with the three flags that setupBlockView expects, while null hides the block
        // view.
        mViewModel.getBlockInfo().observe(this) { info ->
            if (info != null) {
                setupBlockView(info.first, info.second, info.third)
            } else {
                mViewBinding.blockView.visibility = View.GONE
            }
        }
        // Stores the toggle result on the local group info as 1 or 0 so that refreshCollectionIcon
        // can redraw the star.
        mViewModel.getMCollectResultLiveData().observe(this){ collected ->
            groupInfo?.groupOtherInfo?.businessInfo?.collectedWorker =if (collected)  1 else 0
            refreshCollectionIcon()
        }
        mViewModel.getMInterestedResultLiveData().observe(this){
            // Replaces the uninterested list with the single returned entry, then switches between
            // the contact bar and the reason row.
            groupInfo?.groupOtherInfo?.businessInfo?.uninterestedWorker= listOf(it)
            showInappropriateReasonView()
        }

        mViewModel.getMCompanyExistPicLiveData().observe(this){
            // Adds a local text bubble tagged "guide_company_photo" with state 3, built by the
            // send repository, that asks the user to add workplace photos.
            val sendComment = "添加工作环境照片\n能吸引更多优质牛人"
            addListData(SendMessageRepository.getInstance().sendTextMessage(MessageDataInfo(sendComment), groupInfo,"guide_company_photo", msgState = 3))
        }
    }

    protected fun initStatusBar(){
        // Light status and navigation bars with dark icons; fitsSystemWindows keeps the content
        // below the status bar.
        ImmersionBar.with(this)
            .statusBarColor(R.color.scaffold_fg_light_1)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.scaffold_fg_light_1)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }

    /**
     * 初始化此页面下由外界数据组装好的的会话数据信息 —— 这里会拆分数据并分别为数据 groupId，roleType 赋值
     */
    private fun initGroupInfo() {
        // The extra is cast straight to GroupInfoBean, so the intent must carry that serializable
        // type under "group_info".
        val serializable = intent?.getSerializableExtra("group_info")
        groupInfo = serializable as GroupInfoBean?

        if (groupInfo == null || groupInfo?.groupId == null || groupInfo?.groupId == 0L) {
            finish()
            return
        }
        groupId = groupInfo?.groupId ?:0L
        scene = groupInfo?.extendInfo?.scene?:""

        // Hands the conversation to the ViewModel before any load that depends on it.
        mViewModel.setConversationInfo(groupInfo)
        roleType = groupInfo?.roleType ?: UserManager.getUserRole(1)
    }

    private fun initNavInfo(){
        // Created here and, as a fallback, in the item click handler, so both share one delegate
        // holding this group info.
        if (mMessageClickDelegate == null) {
            mMessageClickDelegate = MessageClickDelegate(this, groupInfo)
        }

        mViewBinding.navbarView.apply {

            setTitleText(groupInfo?.groupName)
            setSubTitleText(
                MessageTextUtils.getConversationSubTitle(
                    groupInfo?.workTypeNames,
                    groupInfo?.groupOtherInfo?.companyName
                )
            )

            // The collect icon shows only for role 2 and the safety badge only for role 1.
            getViewBinding().ivCollect.visibility = if (roleType == 2) View.VISIBLE else View.GONE
            //工人才看安全认证
            getViewBinding().flSafetyIcon.visibility = if (roleType == 1) View.VISIBLE else View.GONE

            // One listener for the whole nav bar. It compares the clicked view against each child
            // of the binding, and a tap on the root opens job publishing.
            addOnClickListener {
                when (it) {
                    getViewBinding().ivBack -> {
                        finish()
                    }

                    getViewBinding().ivMoreAction -> {
                        openMessageManagerPage()
                    }

                    getViewBinding().ivReportIdentityCard -> {
                        mMessageClickDelegate?.verifyUserId(R.string.message_verify_id_card_report_identity_card)
                    }

                    getViewBinding().ivVerifyCompanyWxEnter -> {
                        mMessageClickDelegate?.showVerifyCompanyWxEnter()
                    }

                    getViewBinding().ivJobCtx -> {
                        mMessageClickDelegate?.jobCnxBack()
                    }

                    getViewBinding().ivCollect -> {
                        this@MessageBaseActivity.mViewModel.collectWorker()
                    }

                    getViewBinding().flSafetyIcon -> {
                        mMessageClickDelegate?.openSafetyPrivilege()

                    }

                    getViewBinding().root ->{
                        mMessageClickDelegate?.toPublishJob( groupInfo)
                    }
                }
            }
        }

        // Collapses the recruitment and resume cards at most once per gesture. The flag blocks
        // repeat collapses until the list goes idle.
        mViewBinding.rvConversation.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var _scrollHandled = false

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //向上滑动一次即折叠
                if (!_scrollHandled && dy > 0) {
                    mViewBinding.cardRecruitment.collapse()
                    mViewBinding.cardResume.collapse()
                    _scrollHandled = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    _scrollHandled = false // 结束一次滚动后恢复允许触发
                }
            }
        })
    }

    fun initView(){
        // initGroupInfo has to run first, because every later step reads groupInfo, groupId or
        // roleType.
        initGroupInfo()
        initNavInfo()
        initListView()
        // The block check runs once roleType is known; the ViewModel's answer comes back through
        // the getBlockInfo observer.
        this.initializeBlockView(roleType)
        initPayStateView()
        setKeyboardVisibilityEventListener()
        initContactView()
        refreshCollectionIcon()
        // The input view and, in initContactView, the contact bar both report sends back to this
        // activity through ISendMessage.
        mViewBinding.bottomLayout.customInputMessageView.setSendMessageListener(this)
        // Opening the emoji or tools panel scrolls the list to its end so the newest message stays
        // visible.
        mViewBinding.bottomLayout.customInputMessageView.setOnBottomPanelVisibilityListener {
            if (it) {
                scrollToBottom()
            }
        }

        mViewBinding.ibAsapSnakeBarClose.setOnClickListener {
            // The close event that gets reported depends on role. For role 1 it also depends on
            // which of the two exact banner texts is showing, and a text matching neither reports
            // nothing.
            mViewModel.closeAsapByManual()

            if (groupInfo?.roleType != null && groupInfo?.roleType == 2) {
                AppMarKEventUtil.initialize().clickButtonMessage(
                    "/chat",
                    "看看其他简历_关闭",
                    27
                )
            } else if (groupInfo?.roleType != null && groupInfo?.roleType == 1) {

                if (TextUtils.equals(mViewBinding.tvWorkAsapText.text, "着急找工作？这些岗位也很不错")) {
                    AppMarKEventUtil.initialize().clickButtonMessage(
                        "/chat",
                        "看看其他岗位_关闭",
                        37
                    )
                }else if (TextUtils.equals(mViewBinding.tvWorkAsapText.text, "该岗位已招满，看看其他岗位")) {
                    AppMarKEventUtil.initialize().clickButtonMessage(
                        "/chat",
                        "看看其他岗位_关闭",
                        25
                    )
                }

            }

        }
        // Tapping the banner asks for worker recommendations for role 2 and job recommendations
        // for role 1, passing the last list-showable message. The click event follows the same
        // rules as for closing.
        mViewBinding.llAsap.setOnClickListener {
            if (groupInfo?.roleType != null && groupInfo?.roleType == 2) {
                mViewModel.recommendWorker(true, getLastUserMessage())
                AppMarKEventUtil.initialize().clickButtonMessage(
                    "/chat",
                    "看其他简历_去看看",
                    26
                )
            } else if (groupInfo?.roleType != null && groupInfo?.roleType == 1) {
                mViewModel.recommendJob(true, getLastUserMessage())

                if (TextUtils.equals(mViewBinding.tvWorkAsapText.text, "着急找工作？这些岗位也很不错")) {
                    AppMarKEventUtil.initialize().clickButtonMessage(
                        "/chat",
                        "看看其他岗位_去看看",
                        36
                    )
                }else if (TextUtils.equals(mViewBinding.tvWorkAsapText.text, "该岗位已招满，看看其他岗位")) {
                    AppMarKEventUtil.initialize().clickButtonMessage(
                        "/chat",
                        "看看其他岗位_去看看",
                        24
                    )
                }

            }
        }

        mViewBinding.tvCancelInappropriate.setOnClickListener {
            // 取消不合适
        }
    }

    private fun initContactView() {
        mViewBinding.contactView.apply {
            // The contact bar's "inappropriate" action is shown only to role 2. Tapping it loads
            // the reasons, which the ViewModel side shows through
            // showChooseInappropriateReasonDialog.
            setSendMessageListener(this@MessageBaseActivity)
            showInappropriateView(roleType == 2)
            setOnInappropriateClickListener({
                //查看不合适的原因
                mViewModel.getWorkerUnInterReason()
            })
        }
    }

    /**
     * Exactly one of the two views is visible. The contact bar shows when no uninterested name
     * exists, and the reason row shows otherwise.
     */
    fun showInappropriateReasonView() {
        mViewBinding.contactView.apply {
            isVisible = uninterestedWorkerName().isNullOrEmpty()
        }
        mViewBinding.llInappropriateReason.apply {
            isVisible = uninterestedWorkerName().isNullOrEmpty().not()
        }
        mViewBinding.tvInappropriateReason.text = "不合适原因：${uninterestedWorkerName()}"
        // This listener replaces the one set in initView. Cancelling sends flag 0 with an empty
        // reason bean and a trailing 1, unlike the dialog path, which sends flag 1 and no trailing
        // argument.
        mViewBinding.tvCancelInappropriate.setOnClickListener {
            mViewModel.uninterestOfMessage(groupInfo?.beUid, 0, UninterestedWorkerBean(0L,""), groupInfo?.groupOtherInfo?.businessInfo, 1)
        }
    }

    private fun refreshCollectionIcon() {
        //未收藏空心，已收藏实心
        val collect = groupInfo?.groupOtherInfo?.businessInfo?.collectedWorker==1
        val idRes = if (collect) R.drawable.message_vector_collected else R.drawable.message_vector_uncollect
        mViewBinding.navbarView.getViewBinding().ivCollect.setImageResource(idRes)
    }

    /**
     * Returns true only when the view's on-screen rectangle is as tall as the view itself. Width
     * is not compared, so a horizontally clipped view still passes.
     */
    private fun isItemFullyVisible(recyclerView: RecyclerView, targetView: View): Boolean {
        val rect = Rect()
        val isPartiallyVisible = targetView.getGlobalVisibleRect(rect) // 是否至少有一部分可见
        if (!isPartiallyVisible) return false

        return rect.height() == targetView.height // 是否完全展示（高度相同）
    }

    /**
     * Makes the full-refresh observer pass the last message to the ASAP banner logic only once per
     * page.
     */
    private var _lastMessageInitialized = false

    private fun initListView(){

        mViewBinding.rvConversation.apply {
            layoutManager = LinearLayoutManager(this@MessageBaseActivity)
            adapter = mAdapter
            // Item animations are off, so the status updates from notifyItemChanged redraw in
            // place without fading.
            itemAnimator = null
            setHasFixedSize(true)

            // Touches are also passed to the input view, and returning false leaves scrolling and
            // item clicks to the list.
            setOnTouchListener { _, event ->
                mViewBinding.bottomLayout.customInputMessageView.onDispatchEvent(event)
                false
            }

            // 滚动监听，判断气泡按钮是否进入可视区域
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

                    val firstVisible = layoutManager.findFirstVisibleItemPosition()
                    val lastVisible = layoutManager.findLastVisibleItemPosition()

                    // With an empty list both positions are -1 (NO_POSITION). The loop then runs
                    // once with i = -1, and the bounds check skips it.
                    for (i in firstVisible..lastVisible) {
                        //出现的时候记录
                        if (i>=0 && i<mAdapter.itemCount) {
                            // Each aiWordReply item is counted once. isDisplay is stored on the
                            // item, so scrolling it in and out again sends no second "show_button"
                            // event.
                            if (mAdapter.data[i].msgType == "aiWordReply") {
                                if (mAdapter.data[i].isDisplay.not()) {
                                    logE("==记录曝光==" + i + "=AAA===" + mAdapter.data[i].msgType)
                                    mAdapter.data[i].isDisplay = true
                                    MeerkatElder.onEvent("show_button") {
                                    }
                                }
                            }

                        }
                    }
                }
            })
        }

        // Only the listed child view ids are routed to the delegate. It is rebuilt here if the nav
        // setup has not run, and a missing delegate reports the click as not handled.
        mViewBinding.rvConversation.attachOnItemClickListener(
            R.id.view_head_left,
            R.id.view_head_right,
            R.id.tv_refuse,
            R.id.tv_agree,
            R.id.iv_image_left,
            R.id.iv_image_right,
            R.id.ll_left_voice,
            R.id.ll_right_voice,
            R.id.cv_detail_map_right,
            R.id.cv_detail_map_left,
            R.id.fl_left,
            R.id.fl_right,
            R.id.cl_call_now,
            R.id.tv_call_phone,
            R.id.cl_content_right,
            R.id.cl_right,
            R.id.tv_copy_wechat,
            R.id.tv_add_photo,
            R.id.cl_year_pck
        ) { _, position, view ->
            val msg = mAdapter.data[position]
            if (mMessageClickDelegate == null) {
                mMessageClickDelegate = MessageClickDelegate(this@MessageBaseActivity, groupInfo)
            }
            mMessageClickDelegate?.onMessageClick(msg, position, view) ?: false
        }
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Each insert, whether a sent, received or loaded message, lets the ViewModel drop
            // shortcuts that the user has closed against the new list.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                removeClosedShortcuts()
            }

            // Reacts only to full notifyDataSetChanged refreshes, usually the initial load, and
            // stops once a list-showable message has been found.
            override fun onChanged() {
                if (_lastMessageInitialized) return
                val lastItem = mAdapter.data.lastOrNull {
                    return@lastOrNull MessageTypeListShowUtils.getListShowValue(it.msgType) == 1
                }
                if (lastItem != null) {
                    mViewModel.updateLastMessageForAsapSnakeBar(lastItem)
                    _lastMessageInitialized = true
                }
            }
        })
    }

    /**
     * 初始化数据，根据初始化会话参数，
     * 1. 加载快捷消息
     * 2. 加载草稿信息数据
     * 3. 拉取用户信息
     */
    fun initData(){
        // Shortcuts and common phrases depend on roleType, so this must run after initView has set
        // it.
        mViewModel.getMessageShortcutData(groupId, roleType)
        // the common phrases' panel, from the phrases kept for the chat's role
        mViewModel.refreshCommonPhrasesData(roleType)

        mViewModel.getDraftMessage(groupId)
        mViewModel.countMessageTotal(groupId)
        mViewModel.getLocalEmojiData()
        mViewModel.getGroupInfo(groupId ?: 0L)
        mViewModel.queryShieldWordsInfoList()
        // Both delayed tasks use _handler, so onDestroy's removeCallbacksAndMessages(null) cancels
        // them if the page closes first.
        _handler.postDelayed(_notifyUserImmediatelyContactTask, 4000)

        mViewModel.getMessageCallButtonAndContact(groupInfo?.beUid.toString(),roleType ?: 1)
        mViewModel.requestRecruitment(groupInfo)
        mViewModel.requestResume(groupInfo?.beUid)
        _handler.postDelayed({
            // Only roles 1 and 2 are passed on; any other value, including null, becomes null.
            val effectiveRoleType = when(groupInfo?.roleType){
                1 -> 1
                2 -> 2
                else -> {null}
            }
            mViewModel.needsInfoCompletionGuide(effectiveRoleType,groupInfo?.beUid, groupInfo?.groupId)
        },3000)

        // Holds the peer and the current user with nulls and duplicates dropped. A non-numeric own
        // id yields null and is left out.
        val uids = setOfNotNull(
            groupInfo?.beUid,
            UserManager.getUserId().toLongOrNull()
        )

        MessageUserInfoManager.warmUpCache(uids)
        // The receiver refreshes avatars and names in the list when either user's info changes.
        MessageUserInfoManager.registerUserInfoChangeManager(uids,mUserInfoReceiver)
    }

    /**
     * Reruns after a successful contact payment through modifyPayState. It then recomputes the
     * contact bar, shortcuts and bottom mask from extendInfo.isPay.
     */
    protected fun initPayStateView() {
        val isPay = groupInfo?.extendInfo?.isPay == 1
        if (roleType == 2) {
            mViewBinding.contactView.visibility = if (isPay) View.VISIBLE else View.GONE
        }
        if (roleType == 1) {
            mViewBinding.contactView.displaySendResumeState(isPay)
        }

        // A missing scene is passed as an empty string.
        mViewBinding.bottomLayout.customInputMessageView.setCustomShortcutViewVisibility(isPay, scene?:"",roleType)
        // This branch runs only when isPay is 1, so the mask is hidden here.
        if (groupInfo?.extendInfo?.isPay==1) {
            mViewBinding.bottomLayout.viewBottomMask.visibility = if (isPay) View.GONE else View.VISIBLE
        } else {
            val supportScene = setOf("autoApply", "autoInvite")
           // In the autoApply and autoInvite scenes the mask is not set here. The ViewModel's AI
           // reply count query decides it instead.
           if (supportScene.contains(groupInfo?.extendInfo?.scene)) {
                mViewModel.queryAiReplyMessageCountInGroup(groupInfo)
            } else {
                mViewBinding.bottomLayout.viewBottomMask.visibility = if (isPay) View.GONE else View.VISIBLE
            }
        }
        // While the mask covers the input, a tap explains how to unlock chatting. Role 2 in the
        // autoApply scene gets the "tap suitable" text; every other role 1 or 2 case gets the
        // accept-invitation text.
        mViewBinding.bottomLayout.viewBottomMask.setOnClickListener {
            if (roleType == 2) {
                if (scene == "autoApply") {
                    JgjCommonToast.instance().showShortToast(this, "点击适合按钮后即可进行沟通", -2)
                } else {
                    JgjCommonToast.instance().showShortToast(this, "接受报名邀请后即可进行沟通", -2)
                }
            } else if (roleType == 1) {
                JgjCommonToast.instance().showShortToast(this, "接受报名邀请后即可进行沟通", -2)
            }
        }
    }

    /**
     * Joins the non-null names with the default ", " separator. It returns null when any link in
     * the chain is null, and an empty string for an empty list, and both count as "no reason" in
     * showInappropriateReasonView.
     */
    fun uninterestedWorkerName():String?{
        return groupInfo?.groupOtherInfo?.businessInfo?.uninterestedWorker?.mapNotNull {
            it.name
        }?.joinToString { it }
    }

    private fun setKeyboardVisibilityEventListener() {
        if (mKeyboardHelper == null) {
            mKeyboardHelper = KeyboardHelper(this)
        }
        // Observing starts 500 ms after setup, and both a keyboard show and a hide pin the list to
        // its latest message.
        mViewBinding.rootView.postDelayed({
            mKeyboardHelper?.observe(mViewBinding.rootView, object : KeyboardPopupWindow.OnKeyboardStateListener {

                override fun onKeyboardShow(height: Int,offsetHeight:Int) {
                    scrollToBottom()
                }

                override fun onKeyboardHide() {
                    scrollToBottom()
                }
            })
        }, 500)
    }

    /**
     * 自动发送消息
     */
    fun autoSendMsg() {
        // Text passed in "auto_message_text" goes out through the normal text path, with the
        // socket and shield-word checks.
        val text = intent?.getStringExtra("auto_message_text")
        if (!text.isNullOrEmpty()) {
            logE("--------autoSendMsg----AAA---")
            onSendTextMessage(text)
        }else{
            // Without auto text, roles other than 2 check the greeting switch using the job pid
            // from extendInfo. Role 2 loads company images with the pid from "auto_greeting_pid",
            // which defaults to 0.
            if (roleType != 2) {
                val pid = groupInfo?.extendInfo?.pid
                mViewModel.getMessageGreetingSwitch(groupInfo,pid)
            } else {
                logE("--------autoSendMsg----BBB---")
                val pid = intent?.getLongExtra("auto_greeting_pid",0L)
                mViewModel.getBossCompanyImages(groupInfo,pid)
            }
        }
    }

    fun scrollToBottom() {
        // Uses the adapter's itemCount, so headers or footers count toward the last position.
        if (mAdapter.itemCount > 0) {
            mViewBinding.rvConversation.scrollToPosition(mAdapter.itemCount - 1)
        }
    }


    /**
     * Sets user info on each message in place and returns the same list, using the current user's
     * info for own messages and the peer's info for the rest.
     */
    fun setMessageUserInfo(list: List<MessageInfoBean>): List<MessageInfoBean> {
        list.forEach {
            if (it.msgSender == UserManager.getUserId().toLong()) {
                it.userInfoBean = getMineInfo()
            } else {
                it.userInfoBean = getUserInfo(groupInfo?.beUid)
            }
        }
        return list
    }

    fun getMineInfo(): UserInfoBean? {
        return getUserInfo(UserManager.getUserId().toLongOrNull())
    }

    fun getUserInfo(uid: Long?): UserInfoBean? {
        return this.mViewModel.getUserInfo(uid)
    }

    private fun initializeBlockView(roleType: Int?) {
        // A verified user who is not flagged by isNotCompanyAuth never sees the block view. Other
        // roles are ruled out before any query is made.
        if (UserManager.isVerified() && !UserManager.isNotCompanyAuth()) {
            mViewBinding.blockView.visibility = View.GONE
            return
        }
        if (roleType != 2) {
            mViewBinding.blockView.visibility = View.GONE
            return
        }
        mViewModel.checkBlockInfo()
    }

    private fun setupBlockView(
        hasEnterpriseWorkTypeA: Boolean,
        hasEnterpriseWorkType: Boolean,
        hasOnLineJobs: Boolean
    ) {
        if (UserManager.isVerified() && !UserManager.isNotCompanyAuth()) {
            mViewBinding.blockView.visibility = View.GONE
            return
        }
        if (roleType != 2) {
            mViewBinding.blockView.visibility = View.GONE
            return
        }
        // A verified user gets the block view reinitialized only when the first flag is set. If
        // that flag is false, the view is made visible with whatever it already holds.
        if (UserManager.isVerified()) {
            if (hasEnterpriseWorkTypeA) {
                mViewBinding.blockView.initView(this, true, true, true)
            }
            mViewBinding.blockView.visibility = View.VISIBLE
        } else {
            mViewBinding.blockView.initView(this, hasEnterpriseWorkType, false, hasOnLineJobs)
            mViewBinding.blockView.visibility = View.VISIBLE
        }
    }

    /**
     * 保存或者删除会话草稿
     */
    private fun saveOrDeleteDraftMessage() {
        val text = mViewBinding.bottomLayout.customInputMessageView.getText()
        mViewModel.saveOrDeleteDraftMessage(groupInfo,text)
    }

    /**
     * With the socket down the text is dropped, a network toast is shown and a reconnect starts,
     * so nothing is added to the list.
     */
    override fun onSendTextMessage(content: String, msgType: Number) {
        //先判断长连接是否连接成功
        if (!MessageWebSocketManager.getInstance().getWebSocketClient().mConnected) {
            JgjCommonToast.instance()
                .showShortToast(this, "请检查你的网络连接", -2)
            MessageWebSocketManager.getInstance().connect()
            return
        }

        logE(
            "getShieldWords:本地风险词数量：" + mViewModel.getShieldWordsList().value
                ?.toString() + "过滤结果：" + isContainShieldWords(content)
        )
        val textMessageInfo = MessageDataInfo(content)
        // Any shield word found anywhere in the content blocks the send. For example, the list
        // ["abc"] blocks "xabcx". A null list blocks nothing.
        if (isContainShieldWords(content)) {
            JgjCommonToast.instance().showShortToast(this, getString(R.string.message_shield_words_hint), -3)
            return
        }

        // The repository builds the outgoing bean, and the bubble is shown right away. Its final
        // state arrives through the action-50 receipt.
        addListData(SendMessageRepository.getInstance().sendTextMessage(textMessageInfo, groupInfo))
    }

    /**
     * 判断是否包含风险词
     */
    private fun isContainShieldWords(content: String): Boolean {
        var result = false
        mViewModel.getShieldWordsList().value?.forEach {
            if (content.contains(it)) {
                result = true
            }
        }
        return result
    }

    override fun onSendVoiceMessage(seconds: Float, filePath: String) {
        val voiceMessageInfo = VoiceDataInfo(filePath, seconds)
        val messageInfoBean =
            SendMessageRepository.getInstance().sendVoiceAndImageMessage(voiceMessageInfo, groupInfo, "voice")
        // 添加数据到adapter
        addListData(messageInfoBean)

        // The upload is keyed by clientMsgId parsed as a Long, and the upload observer matches
        // results back by that same id as a string. A non-numeric id is sent as 0.
        mViewModel.uploadMsgFile(messageInfoBean.clientMsgId?.toLongOrNull() ?: 0L, voiceMessageInfo, groupInfo)
    }

    override fun onSendImageMessage(filePath: ArrayList<String>) {
        filePath.forEach {
            //当选择图片后进行压缩
            val compressedPath = ImageUtils.fitCompress(applicationContext, it)
            // A missing size becomes IntArray(2), so wAndH reads "0,0". For example, a 1080×1920
            // result gives "1080,1920".
            val bitmapWidthAndHeight = ImageUtils.getBitmapWidthAndHeight(compressedPath) ?: IntArray(2)
            // 图片宽高以逗号分隔
            val wAndH = bitmapWidthAndHeight[0].toString() + "," + bitmapWidthAndHeight[1]

            val imageMessageInfo = ImageDataInfo(compressedPath, wAndH)
            // Each selected image becomes its own message and upload, in selection order.
            val messageInfoBean =
                SendMessageRepository.getInstance().sendVoiceAndImageMessage(imageMessageInfo, groupInfo, "pic")
            // 添加数据到adapter
            this@MessageBaseActivity.addListData(messageInfoBean)

            mViewModel.uploadMsgImage(messageInfoBean.clientMsgId?.toLongOrNull() ?: 0L, imageMessageInfo, groupInfo)
        }
    }

    override fun onSendLocationMessage(longLat: String, title: String, subTitle: String) {
        val locationMessageInfo = LocationDataInfo(longLat, title, subTitle)
        val messageInfoBean =
            SendMessageRepository.getInstance().sendTextMessage(locationMessageInfo, groupInfo, "locationMsg")
        // 添加数据到adapter
        addListData(messageInfoBean)
    }

    override fun onSendExChangeWechatOrPhoneMessage(contactType: ContactTypeEnum) {
        // A missing or zero peer uid stops here with a long toast showing the bad value.
        if (groupInfo?.beUid == null || groupInfo?.beUid == 0L) {
            Toast.makeText(baseContext, "beUid错误：" + groupInfo?.beUid, Toast.LENGTH_LONG).show()
            return
        }

        // A role-1 user cannot request contact when the conversation has no job pid, because the
        // request needs that pid.
        if (roleType == 1 && (groupInfo?.extendInfo?.pid ?: 0L) == 0L) {
            JgjCommonToast.instance().showShortToast(this, "对方未发布招聘信息，暂时无法电话联系", -2)
            return
        }
        val contactCate: ContactCategoryEnum
        // A null scene counts as "jobs". In both branches role 1 maps to RECRUITMENT and every
        // other role to RESUME.
        val scene = groupInfo?.extendInfo?.scene ?: "jobs"
        if ("jobs" == scene) {
            contactCate = if (roleType == 1) ContactCategoryEnum.RECRUITMENT
            else ContactCategoryEnum.RESUME
        } else {
            if (roleType != 1) {
                val resumeBaseInfo = mViewModel.getResumeLive().value
                // Outside the jobs scene, a phone call to a worker whose work status reads 1 is
                // refused with a weak toast. Other contact types still go through.
                if (contactType == ContactTypeEnum.CALL && resumeBaseInfo?.readWorkStatus() == 1) {//暂不找工作
                    JgjWeakToast.instance().showToast(this, "对方设置为暂不找工作，不接受打电话，请聊天沟通", 0, -3)
                    return
                }
            }
            contactCate = if (roleType == 1) ContactCategoryEnum.RECRUITMENT
            else ContactCategoryEnum.RESUME
        }

        this.conversationPay(contactCate, contactType = contactType)
    }

    override fun onSendResumeMessage(checkType: Int) {
        // For role 1, recruitment states 3, 4 and 5 each stop the request with the same toast. A
        // null recruitment passes.
        if (roleType == 1) {
            val recruitmentBaseInfo = mViewModel.getRecruitmentLive().value
            if (recruitmentBaseInfo?.readRecruitState() == 3) {
                JgjCommonToast.instance().showShortToast(this, "对方未发布招聘信息，暂时无法电话联系", -2)
                return
            }
            if (recruitmentBaseInfo?.readRecruitState() == 4) {
                JgjCommonToast.instance().showShortToast(this, "对方未发布招聘信息，暂时无法电话联系", -2)
                return
            }
            if (recruitmentBaseInfo?.readRecruitState() == 5) {
                JgjCommonToast.instance().showShortToast(this, "对方未发布招聘信息，暂时无法电话联系", -2)
                return
            }
        }
        val sendBeUid = groupInfo?.beUid
        val identification = UserManager.getUserRole()
        // The peer uid is passed as a string, and a null uid becomes "null".
        mViewModel.getUserExchangeCheckWorkCard(identification, sendBeUid.toString(), checkType, 0, null)
    }

    fun checkWechatNumber(msgId: Long) {
        val groupId = groupInfo?.groupId ?: 0L
        mViewModel.checkWechatNumber(groupId, msgId)
    }

    fun agreeWithChangeWeChat(status: Int, msgId: Long) {
        val groupId = groupInfo?.groupId ?: 0L
        mViewModel.exChangeWeChat(groupId, status, msgId)
    }

    fun agreeWithChangePhone(status: Int, msgId: Long) {
        val groupId = groupInfo?.groupId ?: 0L
        val beUid = groupInfo?.beUid ?: 0L
        mViewModel.exChangePhoneState(groupId, status, msgId, beUid, roleType?:0)
    }

    fun modifyForemanAutoConversationAgree(status: Int, message: MessageInfoBean,isSendMsg:Int = 1) {
        // signUpId is read from the message's JSON payload, with 0 used when it is missing. The
        // msgId defaults the same way.
        val info = JsonProxy.instance().fromJson(message.dataJson, ExChaneWechatDataInfo::class.java)
        val signUpId = info.signUpId ?: 0L
        val msgId = message.msgId ?: 0L
        mViewModel.workerSignUpHandle(status, signUpId, msgId,isSendMsg)
    }

    /**
     * @return 有招聘信息返回1, 有简历信息返回2, 否则返回0
     */
    fun getHeadClickJumpType(): Int {
        // Reads the cached work card value, so it answers 0 until that LiveData has a value.
        val workCard = mViewModel.getWorkCardAndAsapLive().value
        return if (workCard?.recruitment != null) {
            1
        } else if (workCard?.resume != null) {
            2
        } else {
            0
        }
    }

    private fun getContactConfigParamsBean(autoCreateChat: Boolean = false): ContactConfigParamsBean {
        val paramsBean = ContactConfigParamsBean()
        paramsBean.groupId = groupId?:0L
        // Role 1 sends scene 6 with the job pid. Every other role sends scene 4 with the peer uid.
        paramsBean.scene = if (roleType != 1) 4 else 6
        paramsBean.autoCreateChat = autoCreateChat
        if (roleType == 1) {
            paramsBean.pid = groupInfo?.extendInfo?.pid ?:0L
        } else {
            paramsBean.uid =groupInfo?.beUid ?:0L
        }
        return paramsBean
    }

    fun conversationPay(
        contactCategoryEnum: ContactCategoryEnum,
        message: MessageInfoBean? = null,
        contactType: ContactTypeEnum,
        autoCreateChat: Boolean = false
    ) {
        val helper = ContactHelper.with(this)
        // The result listener is attached before process() runs, so it is in place before the
        // contact flow reports a result.
        helper.addContactResultListener(object : SimpleContactResultListener() {
                override fun onContactResult(
                    succeed: Boolean,
                    contactCategory: ContactCategoryEnum,
                    contactType: ContactTypeEnum,
                    contactRespBean: ContactRespBean?
                ) {
                    if (succeed) {
                        // On success the chat is marked paid and the server attribute is updated.
                        // Then the follow-up depends on the message that triggered the payment.
                        modifyPayState(true)
                        if (message?.msgType == "applyInvite") {
                            logE("-onContactResult---求职者同意邀请成功---")
                            mViewModel.modifyAgreeStatue(message.msgId ?: 0L, 1)
                        } else if (message?.msgType == "applyFor" || message?.msgType == "applyJob") {
                            logE("-onContactResult---招聘者点击合适成功---")
                            modifyForemanAutoConversationAgree(2, message)
                        } else {
                            logE("-onContactResult---交换微信电话成功--")
                            //卡片里之前的请求微信更新为已同意
                            val applyMessageId = getApplyMessageId()
                            if (applyMessageId.isNotEmpty()) {
                                mViewModel.updateMessageStatus(applyMessageId.toArrayList(), 1)
                                applyMessageId.forEach { msgId ->
                                    if (msgId > 0) {
                                        mViewModel.modifyAgreeStatue(msgId, 1)
                                    }
                                }
                            }
                        }
                    } else {
                        // On failure, code 503006 shows the duplicate-registration toast and still
                        // marks the chat paid when a message was involved. Code 503005 opens the
                        // WeChat number input, but only for EXCHANGE_WECHAT requests.
                        if (contactRespBean != null && contactRespBean.respCode == 503006) {
                            JgjCommonToast.instance().showShortToast(getBaseContext(), "重复报名", -2)
                            if (message != null) {
                                modifyPayState(true)
                            }
                        } else if (contactRespBean != null && contactRespBean.respCode == 503005) {
                            if (contactType == ContactTypeEnum.EXCHANGE_WECHAT) {
                                //如果未设置微信号，弹出dialog输入微信号发起请求。
                                showInputDialog(null, true)
                            }
                        }
                    }
                }
            })
        val contactConfigParamsBean = getContactConfigParamsBean(autoCreateChat = autoCreateChat)
        contactConfigParamsBean.markParams = ContactConfigParamsBean.MarkParams().also {
            // The when covers every ContactTypeEnum value, so each request gets a trigger label
            // for event reporting.
            it.trigger = when(contactType){
                ContactTypeEnum.CALL->"打电话"
                ContactTypeEnum.CHAT->"聊一聊"
                ContactTypeEnum.EXCHANGE_WECHAT->"交换微信"
                ContactTypeEnum.EXCHANGE_PHONE->"交换电话"
                ContactTypeEnum.APPLY->"报名"
            }
        }
        helper.contactParams(contactCategoryEnum, contactType, contactConfigParamsBean).process()
    }

    /**
     * Collects the ids of apply-type messages that have a positive msgId and whose payload isAgree
     * is null or 0. For example, ids 7 (isAgree 0) and 8 (isAgree 1) give [7].
     */
    private fun getApplyMessageId(): List<Long> {
        return if (mAdapter.data.isNotEmpty()) {
            mAdapter.data
                .filter { it.msgType == "applyFor" || it.msgType == "applyJob" || it.msgType == "applyInvite" }
                .filter {
                    (it.msgId ?: 0L) > 0 && (JsonProxy.instance().fromJson(
                        it.dataJson,
                        ExChaneWechatDataInfo::class.java
                    ).isAgree ?: 0) == 0
                }
                .map { it.msgId ?: 0L }
        } else {
            ArrayList()
        }
    }

    private fun modifyPayState(isUpdateService: Boolean) {
        // The local paid flag is set even when groupInfo is null. The server update is skipped in
        // that case, and the views are recomputed either way.
        groupInfo?.extendInfo?.isPay = 1
        if (groupInfo != null) {
            if (isUpdateService) {
                mViewModel.updateServiceGroupAttribute(groupInfo!!)
            }
        }
        initPayStateView()
    }

    fun callNow() {
        AppMarKEventUtil.initialize().clickButtonMessage(
            "/chat", "立即电话联系",
            10
        )
        // Role 2 calls through the ViewModel; every other role goes through the CALL contact
        // checks and payment.
        if (groupInfo?.roleType == 2) {
            mViewModel.callNow()
        } else {
            onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.CALL)
        }
    }

    /**
     * 弹出微信号输入框
     */
    protected fun showInputDialog(bean: MessageInfoBean?, isSend: Boolean) {
        // Empty input is ignored; otherwise the ViewModel saves the number, along with the message
        // and the send flag.
        DialogInputWechatNumber.showDialog(this) { wechatNumber->
            if (!TextUtils.isEmpty(wechatNumber)) {
                mViewModel.updateWeChatNumber(ExChangeWeChatBean(bean, isSend, wechatNumber))
            }
        }
    }

    protected fun addListData(message: MessageInfoBean) {
        // Posting to the list runs the add on the main thread after pending layout. The message
        // always gets the current user's info, so only outgoing messages should come through here.
        mViewBinding.rvConversation.post {
            message.userInfoBean = getMineInfo()
            mAdapter.addData(message)
            scrollToBottom()
        }
    }

    fun registerNewMessageReceiver() {
        // Pairs with the unregister call in onDestroy. MessageActivityFilter decides which socket
        // messages reach this page.
        MessageWebSocketManager.getInstance().registerReceiver(this, MessageActivityFilter())
    }

    override fun onSocketError(t: Throwable?) {
        super<SocketMessageReceiveListener>.onSocketError(t) // 直接调用接口的实现
        // Any socket error or close turns bubbles that are still sending into failed ones.
        updateMessagesUIFailedState()
    }

    override fun onSocketClose(code: Int, reason: String?) {
        super<SocketMessageReceiveListener>.onSocketClose(code, reason) // 直接调用接口的实现
        updateMessagesUIFailedState()
    }


    override fun onMessageReceive(success: Boolean?, action: Int?, message: Any?) {
        // Moved to the UI thread, because every handler below changes the adapter and its views.
        runOnUiThread {
            onReceivedMessage(success, action, message)
        }
    }

    /**
     * @param message 接收到的消息
     * @param action  消息动作类型
     */
    private fun onReceivedMessage(success: Boolean?, action: Int?, message: Any?) {
        // The Gson dump is used only for the adapter's console log.
        val gson = Gson()

        val string = gson.toJson(message)
        mAdapter.consoleLog("-->action:${action},${message is JgjMessageInfoPo},-消息体->${string}")

        // The action code picks the handler, and codes with no branch are ignored.
        when (action) {
            50 -> {
                //发送消息回执
                sendMessageReceipt(success, message)
            }

            55 -> {
                this@MessageBaseActivity.mAdapter.updateOtherReadMeMessageState(message)
            }

            52 -> {
                mAdapter.consoleLog("---已读消息成功---")
            }

            53 -> {
                //撤回消息广播
                mAdapter.recallMessageSucceed(message)

            }

            70 -> {
                //消息进来广播
                receiveMessage(message,groupInfo)
                scrollToBottom()

            }

        }
    }

    /**
     * 发送消息回执
     */
    private fun sendMessageReceipt(success: Boolean?, message: Any?) {
        // A null success counts as failure.
        if (success != true) {
            mAdapter.sendMessageFailed(message)
            return
        }

        mAdapter.sendMessageSucceed(message)
        // Every confirmed send asks the ViewModel for AI replies, capped by maxAiReplyCount.
        mViewModel.getAiWorkReply(groupInfo,maxAiReplyCount)


        // The type-specific follow-ups below need the concrete message type.
        if (message !is JgjMessageInfoPo) return

        when (message.msgType) {
            "resume", "file" -> {
                groupInfo?.roleType = 1
                this.mViewModel.createUserExchangeRecord(
                    groupInfo, message.msgId
                )
            }

            "exchangeWorkCard" -> {
                groupInfo?.roleType = 2
                this.mViewModel.createUserExchangeRecord(
                    groupInfo, message.msgId
                )
            }

            "pic" -> {
                val msg = getString(R.string.message_prompt)
                mViewModel.sendPromptMessage(groupInfo,msg)
            }
        }
    }

    /**
     * 收到消息
     */
    private fun receiveMessage(message: Any?,groupInfo: GroupInfoBean?) {
        // Only list payloads are handled. Each item must be a JgjMessageInfoPo, and items from
        // other groups are dropped.
        if (message is ArrayList<*>) {
            if (message.isEmpty()) return
            val arrayList = message.asIterable().mapNotNull { item : Any? ->
                val textMessage = (item as JgjMessageInfoPo)
                //只有当前会话的消息才显示
                return@mapNotNull if (textMessage.groupId == groupInfo?.groupId) {
                    MessageInfoBean.createFromPo(textMessage, 0)
                } else {
                    null
                }
            }
            for (item in arrayList) {
                logE("-----receiveMessage---接收到到的消息----item--" + Gson().toJson(item))
                // Sender info uses the current user for own messages and the peer for the rest.
                if (item.msgSender == UserManager.getUserId().toLongOrNull()) {
                    item.userInfoBean = getMineInfo()
                } else {
                    item.userInfoBean = getUserInfo(groupInfo?.beUid)
                }
                mAdapter.addData(item)
            }

            //==撤回下发==
            val recallMessages = arrayList.filter { it.msgType == "recall" }
            for (item in recallMessages) {
                val position = mAdapter.data.indexOfFirst { it.msgId == item.msgId }
                logE("-----receiveMessage---撤回的消息-" + position + "--" + Gson().toJson(item.dataJson))
                if (position >= 0) {
                    mAdapter.data[position].dataJson = item.dataJson
                    mAdapter.data[position].msgType = item.msgType
                    mAdapter.notifyItemChanged(position)
                }
            }

            // For a risk item, the first position with that msgId is handled by sender. The
            // current user's own message is kept and marked 5, while anyone else's is removed.
            val riskMessages = arrayList.filter { it.msgType == "risk" }
            for (item in riskMessages) {
                val position = mAdapter.data.indexOfFirst { it.msgId == item.msgId }
                logE("-----receiveMessage---封控的消息A-" + position + "--" + Gson().toJson(item.dataJson))
                if (position >= 0) {
                    if ((mAdapter.data[position].msgSender ?: 0L) == UserManager.getUserId().toLong()) {
                        mAdapter.data[position].msgState = 5
                        //前端标识
                        mAdapter.data[position].activte = 5
                        mAdapter.notifyItemChanged(position)
                    } else {
                        mAdapter.removeAt(position)
                    }
                }
            }

            // Read receipts are sent only for this group's messages in the batch.
            SendMessageRepository.getInstance()
                .sendReadMessagePo(message.filter { (it as JgjMessageInfoPo).groupId == groupInfo?.groupId } as List<JgjMessageInfoPo>)
        }


    }

    /**
     * 长连接出错或关闭时，把发送中的消息状态改为发送失败
     */
    private fun updateMessagesUIFailedState() {
        // Applies only to items still in state 1. Each one is set to 2 and redrawn at its own
        // index.
        mAdapter.data.filter { it.msgState == 1 }.forEach {
            val indexOf = mAdapter.data.indexOf(it)
            val item = mAdapter.getItemOrNull(indexOf)
            if (item != null) {
                item.msgState = 2
            }
            mAdapter.notifyItemChanged(indexOf)
        }
    }


    /**
     * Bound to the main looper. Field initializers run at construction, so both exist before
     * initData posts to them.
     */
    private val _handler = Handler(Looper.getMainLooper())
    /**
     * Run 4000 ms after initData; it uses 0 when groupId or roleType is null.
     */
    private val _notifyUserImmediatelyContactTask = Runnable {
        mViewModel.notifyUserImmediatelyContact(groupId?:0L,roleType?:0)
    }

    fun removeClosedShortcuts() {
        mViewModel.removeClosedShortcuts(this.groupInfo, mAdapter.data)
    }

    /**
     * 用户信息更新后刷新列表中对应发送者的消息
     */
    protected val mUserInfoReceiver: MessageUserInfoUpdateReceiver = MessageUserInfoUpdateReceiver { userInfos ->
        Handler(Looper.getMainLooper()).post {
            val results = userInfos.associateBy { it.uid }
            // Adapter positions are shifted by one when a header exists. For example, with a
            // header and 3 messages, data indexes 0 to 2 refresh positions 1 to 3.
            val offset = if (mAdapter.hasHeaderLayout()) 1 else 0
            (offset until offset+mAdapter.data.size).forEach{  index ->
                val data = mAdapter.data[index - offset]
                // Only messages whose sender has updated info are redrawn.
                results[data.msgSender]?.let {
                    data.userInfoBean =it
                    mAdapter.notifyItemChanged(index)
                }
            }
        }
    }


    internal fun openMessageManagerPage(){
        if (groupInfo == null) return
        // The peer counts as contacted when either the recruitment or the resume data says so, and
        // missing data counts as not contacted.
        val isContacted = (mViewModel.getRecruitmentLive().value?.readContacted() ?: false) ||
                (mViewModel.getResumeLive().value?.readContacted() ?: false)
        // Both results require RESULT_OK. "blocked" closes the chat, while "cleared" empties the
        // list and turns off pull-to-refresh.
        ARouter.getInstance().build("/message_impl/ui/system/message_manager")
            .withSerializable("groupInfo", groupInfo)
            .withSerializable("isContacted", isContacted)
            .navigation(this){ result->
                if (result.resultCode != RESULT_OK) return@navigation
                //从管理页面返回后，需要把页面关闭
                if (result.data?.getBooleanExtra("blocked", false) == true) {
                    finish()
                }
                //从管理页面返回，需要清空页面数据
                if (result.data?.getBooleanExtra("cleared", false) == true) {
                    mAdapter.addNewDataList(listOf())
                    mViewBinding.swipeLayout.isEnabled = false
                }
            }
    }

    /**
     * Uses the same list-show rule as onBack, so the ASAP banner and the back checks work from the
     * same message.
     */
    internal fun getLastUserMessage(): MessageInfoBean? {
        return mAdapter.data.lastOrNull {
            MessageTypeListShowUtils.getListShowValue(it.msgType) == 1
        }
    }

    fun showChooseInappropriateReasonDialog(list: List<MessageUninterestedReasonBean>) {
        // The clicked position indexes the given list; the reason's id defaults to 0, and the
        // uninterested flag is sent as 1. The dialog's own view click only dismisses it.
        ChooseInappropriateReasonDialog.Builder { ChooseInappropriateReasonDialog(this) }
            .addOnItemClickListener { position ->
                mViewModel.uninterestOfMessage(
                    groupInfo?.beUid,
                    1,
                    UninterestedWorkerBean(list[position].id ?: 0L, list[position].reason),
                    groupInfo?.groupOtherInfo?.businessInfo
                )
            }
            .addListData(list)
            .setOnDialogViewClickListener { popup, _ ->
                popup.dismissPopup()
            }
            .build()
            .show()
    }
}
