/*
 * Runs the message box screen: a ViewPager2 of conversation child pages with custom tab views, a
 * to-do strip, a trace-chat banner and a project filter button. ConversationViewModel LiveData
 * observed in subscribeData feeds this fragment, which forwards conversation lists, weaken-day
 * counts, reminder switch state and clear requests to every added child that implements
 * IMessageConversationChildExternal. The selected project pid is held here and applied before
 * lists reach the children, and a new filter choice reapplies it to the cached unfiltered list.
 * refreshData runs on resume and when the fragment is shown again, with one conversation reload
 * skipped after a draft message event.
 */
package com.torlanex.messageimpl.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanex.messagei.i.IMessageInAppService
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageSettingBean
import com.torlanex.messageimpl.dialog.MessageConversationFilterDialog
import com.torlanex.messageimpl.dialog.MessageSettingDialog
import com.torlanex.messageimpl.manage.MessageDataBusManager
import com.torlanex.messageimpl.ui.activity.MessageTermsManagerActivity
import com.torlanex.messageimpl.ui.adapter.MessageConversationFragmentStateAdapter
import com.torlanex.messageimpl.ui.adapter.UserTodoMessageAdapter
import com.torlanex.messageimpl.uitls.MessageUtils
import com.torlanex.messageimpl.uitls.MessageWeakenConfigUtil
import com.torlanex.messageimpl.view.MessageConversationTabItemView
import com.torlanex.messageimpl.viewmodel.ConversationViewModel
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.DrawableTools
import com.jz.common.bean.MiniProgramBean
import com.jz.common.bean.UserSelfTodoBean
import com.jz.common.bean.UserTodoJumpConfig
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.common.widget.streamer.JoinNativeGroupBannerForWorkWorker
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageFragmentConversationInfoBinding
import com.jz.scaffold.setEllipsizeEnd
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.setLeftDrawable
import com.jz.scaffold.extension.setOnItemClickListener
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.jgjui.layout.JGJUITextView
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.worki.i.bean.IRecruitmentDetail

class MessageConversationFragment :
    BasicFragment<ConversationViewModel>() {

    /**
     * Assigned in onCreateView and lateinit, so any use before then throws; many of its views are
     * nullable, so each use is guarded with a safe call.
     */
    private lateinit var mViewBinding: MessageFragmentConversationInfoBinding

    /**
     * Created once per fragment instance; its fragments list is what every broadcast method below
     * iterates.
     */
    private val mAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MessageConversationFragmentStateAdapter(this)
    }
    /**
     * Set by the draft message bus event and consumed by the next refreshData, which then skips a
     * single conversation list reload and clears it.
     */
    private var mIsDraftMessage = false
    /**
     * Makes addOnTabUnreadStatusListener register its callbacks at most once per fragment
     * instance.
     */
    private var mAddedTabUnreadStatusListener = false
    /**
     * 0 means no filter; any other value keeps only conversations whose extendInfo.pid equals it.
     */
    private var mSelectedFilterPid = 0L
    /**
     * Last unfiltered list from the view model, kept so a filter change can be reapplied without a
     * new request.
     */
    private var mUserConversationList: ArrayList<GroupInfoBean>? = null

    var mUserTodoMessageAdapter: UserTodoMessageAdapter? = null
    /**
     * Kept so showTodoView can switch between one and two columns.
     */
    private var rvTodoLayoutManager: GridLayoutManager? = null

    override fun createViewModel(): ConversationViewModel {
        return ViewModelProvider(this).get(ConversationViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with the fragment's own layoutInflater and not attached to container; the
        // returned root is added by the framework.
        mViewBinding = MessageFragmentConversationInfoBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tabs, pager adapter and to-do adapter must exist before initData starts requests whose
        // results are pushed into them.
        initView()
        initData()
        // the long connection: the message tab starts it (and offers it to other parts)
        com.torlanex.messageimpl.socket.MessageWebSocketManager.start()
    }

    /**
     * Showing a fragment through a transaction does not call onResume, so the data is refreshed
     * here when it becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshData()
        checkIsUpdateUserOnLineStatus()
    }

    private fun initView() {
        initViewPager2()
        initTabLayout()
        initUserTodoView()
        // The click only logs an event and asks the view model for filter candidates; the dialog
        // opens later, when getMConversationFiltersLiveData emits in subscribeData.
        mViewBinding.tvFilter?.setOnClickListener {
            AppMarKEventUtil.initialize().clickButton(
                "/msg/box",
                0,
                "筛选",
                "",
                18,
                UserManager.getUserRole()
            )
            getConversationFilterData()
        }
        mViewBinding.tvSetting?.setOnClickListener { showMessageSettingDialog() }
    }

    private fun showMessageSettingDialog() {
        // Settings are read anew each time the dialog is built; a reminder switch change is pushed
        // to every added child through updateReminderSwitchStatus.
        MessageSettingDialog.Builder { MessageSettingDialog(requireContext()) }
            .setData(getMessageSettingData())
            // the rows' positions are the terms page's tabs: 0 打招呼语, 1 常用语
            .addOnItemClickListener { _, position -> MessageTermsManagerActivity.start(requireContext(), position) }
            .addOnReminderSwitchListener { updateReminderSwitchStatus(it) }
            .build()
            .show()
    }

    private fun initUserTodoView() {
        mUserTodoMessageAdapter = UserTodoMessageAdapter()
        // Starts with two columns; showTodoView drops to one when a single item is shown.
        rvTodoLayoutManager = GridLayoutManager(requireContext(), 2)
        mViewBinding.rvTodo?.apply {
            adapter = mUserTodoMessageAdapter
            this.layoutManager = rvTodoLayoutManager
            // Resolves the bean by position and hands it to onTodoMessageJump, which returns early
            // for a null item.
            setOnItemClickListener { _, position ->
                onTodoMessageJump(mUserTodoMessageAdapter?.getItem(position))
            }
        }
    }

    private fun initTabLayout() {
        // Without both the tab layout and the pager no tabs or selection listeners are set up.
        if (mViewBinding.tabLayout == null) return
        if (mViewBinding.vpConversation == null) return
        // Titles are indexed by the same position as the pages from getConversationFragments, so
        // the mediator lambda relies on this list being at least as long as the adapter.
        val tabTitles = mViewModel.getConversationTabItems()
        mViewBinding.tabLayout?.let { tabLayout ->
            mViewBinding.vpConversation?.let { vpConversation ->
                TabLayoutMediator(
                    tabLayout, vpConversation
                ) { tab, position ->
                    setTabView(tab, tabTitles[position].name, position)
                }.attach()
            }
            // Keeps each custom tab view's selected look in sync; the starting look is set in
            // setTabView.
            tabLayout.doOnTabSelected { tab ->
                (tab?.customView as? MessageConversationTabItemView)?.updateSelectStatus(true)
            }
            tabLayout.doOnTabUnselected { tab ->
                (tab?.customView as? MessageConversationTabItemView)?.updateSelectStatus(false)
            }
        }
    }

    private fun setTabView(
        tabAt: TabLayout.Tab?,
        tabName: String,
        position: Int
    ) {
        // Clears any earlier custom view before a new one is installed, since the mediator can
        // call this again when it repopulates tabs.
        tabAt?.setCustomView(null)
        if (tabAt != null) {
            val tabItemView = MessageConversationTabItemView(requireContext())
            tabItemView.setTabName(tabName)
            // Only position 0 starts selected, matching the pager's initial page.
            tabItemView.updateSelectStatus(position == 0)
            tabAt.customView = tabItemView
        }
    }

    private fun initViewPager2() {
        val vpConversation = mViewBinding.vpConversation ?: return
        val fragments = mViewModel.getConversationFragments()
        // A limit equal to the page count lets every page be created once laid out rather than on
        // first visit, so the isAdded-guarded broadcasts can reach all children.
        vpConversation.offscreenPageLimit = fragments.size
        mAdapter.addNewFragments(fragments)
        vpConversation.adapter = mAdapter
        vpConversation.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page changes only log a tab click event; selection styling is handled by the tab
                // listeners.
                onPageChangeMarkEvent(position)
            }
        })
    }

    private fun initData() {
        getChatConfigs()
        mViewModel.getShieldWords()
    }

    private fun getChatConfigs() {
        mViewModel.getChatConfigs()
    }

    override fun subscribeData() {
        super.subscribeData()
        // After login the filter is cleared, all children are emptied and chat configs are fetched
        // again; a role change below does the same except the config fetch.
        CommonDataBusManager.observeNotifyLoginSuccessDataBus(this){
            resetFilter()
            clearConversations()
            getChatConfigs()
        }
        CommonDataBusManager.observeRoleChange(this) {
            resetFilter()
            clearConversations()
        }
        MessageDataBusManager.observeDraftMessageDataBus(this) {
            mIsDraftMessage = true
        }
        // Each emission also requests recruit data, whose result decides filter visibility, then
        // caches the list, forwards a filtered copy and registers unread listeners on the first
        // emission.
        mViewModel.getUserConversationList().observe(this) { conversations ->
            mViewModel.getPublishRecruitData()
            this.mUserConversationList = conversations
            setCurrentTabConversationList(conversations)
            addOnTabUnreadStatusListener()
        }
        mViewModel.getMWeakenDayLiveData().observe(this) {
            updateDaysAgoCount(it)
        }
        mViewModel.getUserTodoBean().observe(this) {
            showTodoView(it)
        }
        mViewModel.getMTraceUserIdsLiveData().observe(this) {
            addTraceChatView(it)
        }
        // The filter group shows only when the user has at least one project and the first page's
        // conversations carry at least one positive pid; an empty project_list hides it whatever
        // the pids.
        mViewModel.getMMyRecruitListLiveData().observe(this) {
            val pIds = getAllTabConversationPIds()
            mViewBinding.groupFilter?.visibility =
                if (!it?.project_list.isNullOrEmpty() && pIds.isNotEmpty()) View.VISIBLE
                else View.GONE
        }
        mViewModel.getMConversationFiltersLiveData().observe(this) {
            showFilterDialog(it)
        }
    }

    private fun showTodoView(userTodoBean: UserSelfTodoBean?) {
        val listData = userTodoBean?.listData
        // A null bean or an empty list hides the whole to-do block.
        if (listData.isNullOrEmpty()) {
            mViewBinding.clTodo?.visibility = View.GONE
            return
        }
        mViewBinding.clTodo?.visibility = View.VISIBLE
        val isClickCopyGoWeChat = JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()
        // 已点击复制去微信后，按角色过滤部分待办
        val newList = listData.filter {
            // An item is dropped only when copy-to-WeChat was clicked: role 1 drops id 13, role 2
            // drops id 6, any other role drops every item. The rest is sorted by id, cut to the
            // two lowest and reversed, so kept ids 9, 3, 6 become 3, 6 and are shown as 6, 3.
            !(isClickCopyGoWeChat
                    && (UserManager.getUserRole() != 1 || it.id == 13)
                    && (UserManager.getUserRole() != 2 || it.id == 6))
        }.toMutableList().sortedBy { it.id }.take(2).reversed()

        if (newList.isNotEmpty()) {
            // One remaining item spans the single column instead of leaving an empty cell.
            rvTodoLayoutManager?.spanCount = if (newList.size >= 2) 2 else 1
        }
        mUserTodoMessageAdapter?.addNewDataList(newList)
        // Logs one exposure event per shown item, keyed by its id.
        newList.forEach { bean ->
            MeerkatElder.onEvent("show_info") { params ->
                params.put("type_code", "/msg/box")
                params.put("sub_id", "${bean.id}")
            }
        }
    }

    private fun addTraceChatView(groupInfoList: ArrayList<GroupInfoBean>?) {

        mViewBinding.traceChatView?.let {
            val view = it.flTraceChat
            // A null or empty list hides the banner, so it shows only when there is someone to
            // chase.
            if (groupInfoList.isNullOrEmpty()) {
                view.visibility = View.GONE
                return
            }
            view.visibility = View.VISIBLE
            val tvTraceChat = it.tvTraceContent
            val text = SpanTextHelper()
            text.append("一键追聊未回复的 ")
            // Only the count is drawn in the highlight color, between the two fixed text parts.
            text.append(
                groupInfoList.size.toString(),
                ContextCompat.getColor(requireActivity(), R.color.message_color_0093ff)
            )
            text.append("位牛人")
            tvTraceChat.text = text.build()
            view.setOnClickListener {
                AppMarKEventUtil.initialize().clickButton(
                    "/chat",
                    "一键追聊",
                    15,
                    "main"
                )
                // The whole list is serialized to JSON and passed to IMessageInAppService; if no
                // provider is returned, the click does nothing.
                ServiceHelper.getServiceProvider( IMessageInAppService::class.java)?.onClickTraceChat(JsonProxy.instance().toJson(groupInfoList))
            }
        }
    }

    internal fun onTodoMessageJump(userSelfTodoBean: UserSelfTodoBean?) {
        // A null bean or a null or empty jumpConfig stops before any event is logged.
        if (userSelfTodoBean?.jumpConfig?.isNotEmpty() != true) return
        MeerkatElder.onEvent("show_info") { params ->
            params.put("type_code", "/msg/box")
            params.put("sub_id", "${userSelfTodoBean.id}")
        }
        // jumpConfig is a JSON string; if it parses to null, nothing opens.
        val jumpConfig = JsonProxy.instance().fromJson<UserTodoJumpConfig>(
            userSelfTodoBean.jumpConfig,
            UserTodoJumpConfig::class.java
        ) ?: return
        // jumpType 1 opens a native page URL, 2 a web URL, 3 a mini program built from appId and
        // page; any other value does nothing. URLs are trimmed first.
        when (userSelfTodoBean.jumpType) {
            1 -> { //android
                BannerJumpServiceUtil.openPage(jumpConfig.androidUrl.trim())
            }
            2 -> { //h5
                BannerJumpServiceUtil.openPageForWeb(jumpConfig.h5Url.trim())
            }
            3 -> { //小程序
                val miniProgramBean = MiniProgramBean(jumpConfig.appId, jumpConfig.page)
                BannerJumpServiceUtil.openMiniProgram(miniProgramBean)
            }

        }
    }

    private fun setCurrentTabConversationList(list: ArrayList<GroupInfoBean>?) {
        // With pid 42, conversations whose pids are 42, 7 and null pass only the first; the
        // boolean tells children whether a filter is active. Children not yet added get nothing
        // until the next call.
        val newList = if (mSelectedFilterPid != 0L) {
            list?.filter { it.extendInfo?.pid == mSelectedFilterPid }?.toArrayList()
        } else {
            list
        }
        mAdapter.fragments.forEach { fragment ->
            if (fragment.isAdded) {
                (fragment as? IMessageConversationChildExternal)
                    ?.setCurrentTabConversationList(mSelectedFilterPid != 0L, newList)
            }
        }
    }

    private fun addOnTabUnreadStatusListener() {
        // The flag is set before the loop, so only children added at that first call are
        // registered.
        if (mAddedTabUnreadStatusListener) return
        mAddedTabUnreadStatusListener = true
        mAdapter.fragments.forEachIndexed { index, fragment ->
            if (fragment.isAdded) {
                (fragment as? IMessageConversationChildExternal)?.addOnTabUnreadStatusListener { unReadMarkDotCount, uReadMessageCount ->
                    ((mViewBinding.tabLayout?.getTabAt(index)?.customView) as? MessageConversationTabItemView)
                        ?.setUnreadNumOrDot(unReadMarkDotCount, uReadMessageCount)
                }
            }
        }
    }

    private fun updateDaysAgoCount(daysAgoCount: Int) {
        // Passes the weaken day count from the view model to each added child.
        mAdapter.fragments.forEach { fragment ->
            if (fragment.isAdded) {
                (fragment as? IMessageConversationChildExternal)?.updateDaysAgoCount(daysAgoCount)
            }
        }
    }

    private fun resetFilter() {
        // pid 0 also restores the default button look and text through setFilterText.
        mSelectedFilterPid = 0
        setFilterText(0)
    }

    private fun clearConversations() {
        mAdapter.fragments.forEach { fragment ->
            if (fragment.isAdded) {
                (fragment as? IMessageConversationChildExternal)?.clearConversationList()
            }
        }
    }

    private fun getAllTabConversationPIds(): List<Long> {
        // Pids come only from the first page's getAllTabConversationList; for pids 5, null, 5, 8
        // nulls become 0 and are dropped, giving 5, 8.
        if (mAdapter.itemCount == 0) return emptyList()
        val fragment = mAdapter.fragments[0]
        if (fragment.isAdded) {
            val pIds = (fragment as? IMessageConversationChildExternal)?.getAllTabConversationList()
                ?.map {
                    it.extendInfo?.pid ?: 0L
                }?.filter {
                    it > 0
                }?.distinct()
            return pIds ?: emptyList()
        }
        return emptyList()
    }

    private fun getConversationFilterData() {
        mViewModel.getConversationsForFilter()
    }

    private fun showFilterDialog(list: List<IRecruitmentDetail>) {
        MessageConversationFilterDialog.Builder {
            MessageConversationFilterDialog(requireContext())
        }
            .setSelectedPid(this.mSelectedFilterPid)
            .setFilterData(list)
            .setOnItemClickListener { pid, title ->
                this.mSelectedFilterPid = pid
                // Updates the button and reapplies the new pid to the cached list without a new
                // request.
                setFilterText(pid, title)
                setCurrentTabConversationList(mUserConversationList)
            }
            .build()
            .show()
    }

    /**
     * pid 0 draws the default neutral button with its fixed label; any other pid shows the given
     * title in the primary color on a tinted background.
     */
    private fun setFilterText(pid: Long, title: String = "") {
        val backgroundColor: Int
        val strokeColor: Int
        val filterTextColor: Int
        val text: String
        if (pid == 0L) {
            backgroundColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            strokeColor = ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_5)
            filterTextColor = ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_3)
            text = "筛选"
        } else {
            backgroundColor = Color.parseColor("#F2FCFF")
            strokeColor = ContextCompat.getColor(requireContext(), R.color.scaffold_primary)
            filterTextColor = strokeColor
            text = title

        }
        mViewBinding.tvFilter?.let { textView ->
            textView.text = text
            textView.setEllipsizeEnd(3)
            textView.setTextColor(filterTextColor)
            textView.setBorderColor(strokeColor)
            textView.setBackgroundColor(backgroundColor)
            // The filter icon is tinted with the same color as the text, so it follows the
            // selected or default state.
            textView.setLeftDrawable(
                DrawableTools.getVectorColorDrawable(
                    requireContext(),
                    R.drawable.message_vector_filter_conversation,
                    filterTextColor
                )
            )
        }
    }

    fun refreshData() {
        // A pending draft flag skips only the conversation reload; to-do and trace queries still
        // run.
        if (!mIsDraftMessage) {
            mViewModel.getUserConversationList_2()
        } else {
            mIsDraftMessage = false
        }
        mViewModel.getUserTodoMessage()
        mViewModel.queryTraceUserIds()
    }

    fun getMessageSettingData(): List<MessageSettingBean> =
        mViewModel.getMessageSettingData(MessageWeakenConfigUtil.getWeakenDay())

    fun updateReminderSwitchStatus(isOpen: Boolean) {
        mAdapter.fragments.forEach { fragment ->
            if (fragment.isAdded) {
                (fragment as? IMessageConversationChildExternal)?.updateReminderSwitchStatus(isOpen)
            }
        }
    }

    fun locateUnreadConversation() {
        // Falls back to page 0 when the pager is absent; the bounds check also covers an empty
        // adapter.
        val currentPosition = (mViewBinding.vpConversation?.currentItem ?: 0)
        if (currentPosition >= mAdapter.itemCount) return
        val fragment = mAdapter.fragments[currentPosition]
        if (fragment.isAdded) {
            (fragment as? IMessageConversationChildExternal)?.locateUnreadConversation()
        }
    }

    /**
     * 距上次更新超过6个小时时，调用接口更新用户在线状态
     */
    private fun checkIsUpdateUserOnLineStatus() {
        try {
            // Compared in seconds, so the stored time must be in seconds too. 360 minutes is 21600
            // seconds: last 1000 and now 22601 differ by 21601, which is 360.02 minutes, so the
            // update runs. Any exception is swallowed.
            val currentTimeStamp = System.currentTimeMillis() / 1000
            val messageUpDateOnlineTime = MessageUtils.getMessageUpDateOnlineTime()
            val cha = currentTimeStamp - messageUpDateOnlineTime
            logE("-------更新用户在线时间戳-上次更新时间--$messageUpDateOnlineTime---当前时间$currentTimeStamp---差值-$cha-")
            if ((cha.toFloat().div(60f) > 360f)) {
                mViewModel.checkIsUpdateUserOnLineStatus()
            }
        } catch (ignore: Exception) {

        }
    }
    private fun onPageChangeMarkEvent(position: Int) {
        // The position indexes the same tab item list used for titles; position plus 1 is reported
        // as a 1-based tab index.
        val tabBean = mViewModel.getConversationTabItems()[position]
        AppMarKEventUtil.initialize().clickTab("/msg/box", tabBean.name,position+1,UserManager.getUserRole())
    }

}
