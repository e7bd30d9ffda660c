/*
 * Shows a horizontally paged list of the user's recruitment posts with their mass-bomb state, and
 * below it the conversations of the users invited for the selected post, with invite and reply
 * counts. onResume asks the view model for the post list. That list's observer stores the posts,
 * picks or restores currentPid, updates the invite button and then requests conversations for that
 * pid. Settling the pager on another page, or receiving the local refresh broadcast, requests
 * conversations again for currentPid. The observers and the scroll listener share currentPid,
 * sumCountNum and workPositionData, and the receiver registered in onCreate is released in
 * onDestroy.
 */
package com.torlanex.jlongg.main.activity.bomb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.MessageActivityGroupChatBombBinding
import com.torlanex.jlongg.main.activity.bomb.adapter.InviteUserAdapter
import com.torlanex.jlongg.main.activity.bomb.adapter.WorkPositionPageAdapter
import com.torlanex.jlongg.main.activity.bomb.viewmodel.GroupChatBombViewModel
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.jz.album.utils.DpiUtil
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.keel.ui.BasicActivity

/**
 * Callers may pass an Int extra "bean_object" as the initially selected pid and a Serializable
 * "groupInfo".
 */
@Route(path = "/message/chat/group_bomb")
class GroupChatBombActivity : BasicActivity<GroupChatBombViewModel>() {
    private lateinit var mViewBinding: MessageActivityGroupChatBombBinding
    private lateinit var broadcast: MessageBroadcast
    private lateinit var localBroadcastManager: LocalBroadcastManager
    private var groupInfo: GroupInfoBean? = null
    private lateinit var mAdapter: InviteUserAdapter
    private lateinit var positionAdapter: WorkPositionPageAdapter
    private val workPositionData by lazy { mutableListOf<MyRecruitItemBean>() }
    /**
     * Pid of the selected post; 0 means none is chosen yet, so the first post of the loaded list
     * is taken.
     */
    private var currentPid = 0
    /**
     * Denominator of the invite count, copied from the selected post's bomb_num in
     * refreshCurrentBomb.
     */
    private var sumCountNum = 0
    /**
     * Lets only the first conversation request after the post list arrives skip the delay.
     */
    private var isFirstInPage = true

    override fun createViewModel() = ViewModelProvider(this)[GroupChatBombViewModel::class.java]
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = MessageActivityGroupChatBombBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        setStatusBar()
        registerLocalBroadcast()
        initView()
        initData()
        initEvent()
    }

    private fun registerLocalBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        // Only this action on the app-local manager is received; MessageBroadcast reloads
        // conversations when it arrives.
        intentFilter.addAction("refresh_local_database_main_index_and_chat_list")
        broadcast = MessageBroadcast()
        localBroadcastManager.registerReceiver(broadcast, intentFilter)
    }

    private fun setStatusBar() {
        miStatusBar.setGradientStatusBar(mViewBinding.topBarPlaceholder, true)
        ImmersionBar.with(this)
            .navigationBarColor(R.color.scaffold_color_ffffff)
            .navigationBarDarkIcon(true)
            .init()
    }

    private fun initView() {
        // Defaults to 0 when the extra is absent, which lets the first loaded post become the
        // selection.
        currentPid = intent.getIntExtra("bean_object", 0)
        groupInfo = intent.getSerializableExtra("groupInfo") as? GroupInfoBean
        mViewBinding.nvTopBar.setBottomLineViewVisible(false)
        mAdapter = InviteUserAdapter()
        positionAdapter = WorkPositionPageAdapter(this)
        mViewBinding.rvData.adapter = mAdapter
        mViewBinding.rvData.layoutManager = LinearLayoutManager(this)
        mViewBinding.viewTransformer.recyclerView.adapter = positionAdapter
        mViewBinding.viewTransformer.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Snapping stops the horizontal list on one whole item, so the last visible position is
        // the settled page.
        val pageSnapHelper = PagerSnapHelper()
        pageSnapHelper.attachToRecyclerView(mViewBinding.viewTransformer.recyclerView)
        mViewBinding.viewTransformer.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is the idle state, so the page is read only after scrolling ends, not
                // for pages passed mid-fling.
                if (newState == 0 && recyclerView.layoutManager is LinearLayoutManager) {
                    val position = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // If no item exists at that position, currentPid is kept, but
                    // refreshCurrentBomb still runs.
                    val itemSafe = positionAdapter.getItemSafe(position)
                    itemSafe?.apply {
                        currentPid = this.pid
                        mViewModel.getConversationList(currentPid)
                    }
                    refreshCurrentBomb()
                }
            }
        })
        // Placeholder "0 replies" text with the number coloured, shown until conversations load.
        mViewBinding.tvNumReply.text = SpanTextHelper()
            .appendText("有")
            .append("0", ContextCompat.getColor(this, R.color.scaffold_color_ff5832))
            .appendText("人回复").build()
    }

    override fun subscribeData() {
        super.subscribeData()
        // Result of getDetail, requested by a post card's update click, opens the
        // modify-recruitment page.
        mViewModel.mWorkEditInfoLiveData.observe(this) {
            WorkModifyRecruitUtil.actionModifyPublishRecruitmentActivity(it)
        }
        mViewModel.mossBombLiveData.observe(this) {
            // An empty list leaves the previous posts and views untouched.
            if (it.isNotEmpty()) {
                workPositionData.clear()
                workPositionData.addAll(it)
                // The page indicator is shown only when there is more than one post.
                mViewBinding.viewTransformer.flIndicatorTab.visibility =
                    if (it.size > 1) View.VISIBLE else View.GONE
                if (workPositionData.size > 15) {
                    setProgressWidth()
                }
                // Example: with currentPid 0 and posts [pid 7, pid 9], pid 7 is selected; a
                // non-zero pid instead scrolls the pager to that post.
                if (currentPid == 0) {
                    currentPid = it.getOrNull(0)?.pid ?: 0
                } else {
                    setCurrentData()
                }
                // Runs before setNewData but reads workPositionData, which already holds the new
                // list.
                refreshCurrentBomb()
                positionAdapter.setNewData(workPositionData)
                if (currentPid > 0) {
                    // The first delivery requests conversations at once; later ones, such as those
                    // from each onResume, wait 600 ms.
                    val ms = if (isFirstInPage) {
                        isFirstInPage = false
                        0L
                    } else {
                        600L
                    }
                    mViewBinding.rvData.postDelayed({
                        mViewModel.getConversationList(currentPid)
                    }, ms)
                }
            }
        }
        mViewModel.conversationListLiveData.observe(this) {
            // A null or empty result shows the empty view in place of the list.
            mViewBinding.nsvEmptyView.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
            mViewBinding.rvData.visibility = if (!it.isNullOrEmpty()) View.VISIBLE else View.GONE
            it?.apply {
                if (!isNullOrEmpty()) {
                    mAdapter.data?.clear()
                    mAdapter.addData(this)
                    // Counts conversations whose extendInfo.bombReply is 1, treating missing
                    // extendInfo as 0; e.g. 5 conversations with 2 replies give "有2人回复" and
                    // "（邀约人数5/N）".
                    val replyCount = this.count { t -> (t.extendInfo?.bombReply ?: 0) == 1 }
                    mViewBinding.tvNumInvite.text = "（邀约人数${this.size}/$sumCountNum）"
                    mViewBinding.tvNumReply.text = SpanTextHelper()
                        .appendText("有")
                        .append(
                            replyCount.toString(),
                            ContextCompat.getColor(this@GroupChatBombActivity, R.color.scaffold_color_ff5832)
                        )
                        .appendText("人回复").build()
                }
            }
            // An empty result resets both counters to 0 but keeps the current sumCountNum as
            // denominator.
            if (it.isNullOrEmpty()) {
                mViewBinding.tvNumReply.text = SpanTextHelper()
                    .appendText("有")
                    .append("0", ContextCompat.getColor(this, R.color.scaffold_color_ff5832))
                    .appendText("人回复").build()
                mViewBinding.tvNumInvite.text = "（邀约人数0/$sumCountNum）"
            }
        }
    }

    /**
     * Fixed dp sizes are converted to px; the params are assigned back so the views pick up the
     * change.
     */
    private fun setProgressWidth() {
        val tabBgParams = mViewBinding.viewTransformer.viewTabBg.layoutParams as FrameLayout.LayoutParams
        tabBgParams.width = DpiUtil.dip2px(this, 144)
        mViewBinding.viewTransformer.viewTabBg.layoutParams = tabBgParams
        val checkParams = mViewBinding.viewTransformer.viewCheck.layoutParams as FrameLayout.LayoutParams
        checkParams.marginEnd = DpiUtil.dip2px(this, 63)
        mViewBinding.viewTransformer.viewCheck.layoutParams = checkParams
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume restarts the chain that refreshes the selected post and its
        // conversations.
        mViewModel.getMossBombList()
    }

    private fun initEvent() {
        mViewBinding.nvTopBar.setOnNavbarLeftClickListener { finish() }
        // The pid of the tapped card is sent to getDetail; the reply arrives through
        // mWorkEditInfoLiveData.
        positionAdapter.setOnItemUpdateClickListener(WorkTopCardPublishedCallbacks({ _, item, _ ->
            mViewModel.getDetail(item.pid)
        }))
        mViewBinding.slInvite.setOnClickListener {
            // Opens the H5 invite page for the selected post.
            CommonH5NavigationUtil.jumpToGroupBombPage(currentPid)
        }
    }

    private fun setCurrentData() {
        if (workPositionData.isNotEmpty()) {
            // A pid that is not in the list leaves the pager where it is.
            val index = workPositionData.indexOfFirst { it.pid == currentPid }
            if (index < 0) {
                return
            }
            mViewBinding.viewTransformer.recyclerView.scrollToPosition(index)
            // The 100 ms delay lets the scroll apply before the indicator position is
            // recalculated.
            mViewBinding.viewTransformer.postDelayed({
                mViewBinding.viewTransformer.checkTabTranslationX()
            }, 100)
        }
    }

    private fun refreshCurrentBomb() {
        // Without a positive pid nothing is looked up, and the invite button keeps its visibility.
        if (currentPid <= 0) {
            return
        }
        val workBean = workPositionData.firstOrNull { it.pid == currentPid }
        workBean?.apply {
            // Becomes 0 when the post has no mass_bomb.
            sumCountNum = workBean.mass_bomb?.bomb_num ?: 0
            // For pub_type 1 or 2, the button needs status 3 and a positive deadline; other types
            // need only status 3. E.g. pub_type 1, status 3, deadline 0 hides it.
            if (workBean.pub_type in setOf(1, 2)) {
                mViewBinding.slInvite.visibility =
                    if (workBean.mass_bomb?.status == 3 && workBean.deadline > 0) View.VISIBLE else View.GONE
            } else {
                mViewBinding.slInvite.visibility =
                    if (workBean.mass_bomb?.status == 3) View.VISIBLE else View.GONE
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onCreate so the receiver does not outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(broadcast)
    }

    private fun initData() {

    }

    inner class MessageBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive before a pid is selected are ignored.
            if ("refresh_local_database_main_index_and_chat_list" == intent.action && currentPid > 0) {
                mViewModel.getConversationList(currentPid)
            }
        }
    }

    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }
}
