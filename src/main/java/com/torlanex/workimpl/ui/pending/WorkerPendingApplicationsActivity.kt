/*
 * Shows pending job applications as a horizontally paged list with one card in view at a time, and
 * accept and refuse buttons act on whichever card is snapped into view. The ViewModel's LiveData
 * drives everything shown: the "left/total" counter in the title, the switch between the empty
 * state and the card list, the job label and the adapter contents. mCurrentPosition is written by
 * loadData and read by showJobTitle, so a load must be started before the job label is refreshed
 * for a new card. Accepting a card the ViewModel marks as service-sent first sets up a chat
 * contact, and the accept call is made only in that contact's success callback.
 */
package com.torlanex.workimpl.ui.pending

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.viewmodel.WorkerPendingApplicationsViewModel
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.impl.SimpleContactResultListener
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.worki.iservice.IFindWorkerService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityPendingApplicationsBinding

/**
 *  雇主待处理报名列表 /pending/sign/apply/card
 */
@Route(path = "/work_impl/work_pending_applications")
class WorkerPendingApplicationsActivity : BasicActivity<WorkerPendingApplicationsViewModel>() {
    /**
     * Built once on first access; NONE skips locking, so it must only be touched from one thread,
     * as it is here from lifecycle and UI callbacks.
     */
    private val mViewBinding: WorkActivityPendingApplicationsBinding by lazy(LazyThreadSafetyMode.NONE) {
        WorkActivityPendingApplicationsBinding.inflate(layoutInflater)
    }

    private val mAdapter: WorkerPendingApplicationsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        WorkerPendingApplicationsAdapter()
    }

    /**
     * Shared by getCurrentPosition and the scroll listener; findSnapView only returns a card once
     * this is attached in initRvPendingApplicationsView.
     */
    private val mPagerSnapHelper = PagerSnapHelper()

    //当前的
    private var mCurrentPosition = 0

    //总共的
    private var mTotalCount = 0

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance and its LiveData
     * outlive configuration changes.
     */
    override fun createViewModel(): WorkerPendingApplicationsViewModel {
        return ViewModelProvider(this)[WorkerPendingApplicationsViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)

        // Views and listeners are set up before initData starts requests, so results that arrive
        // quickly already have an adapter and click handlers.
        initView()
        initData()

        AppMarKEventUtil.initialize().visitPage("/pending/sign/apply/card")
    }

    override fun subscribeData() {
        super.subscribeData()
        // A new total resets the counter to 0 of that total, e.g. 10 gives "(0/10)".
        mViewModel.mApplicationNumLiveData.observe(this) {
            mTotalCount = it
            setTitleText(0)
        }
        // Only the left number changes here; the total from the earlier emission is reused, and no
        // counter is shown while that total is still 0.
        mViewModel.mSignedNumLiveData.observe(this){
            setTitleText(it)
        }

        mViewModel.listLiveData.observe(this) {
            // A null or empty list switches to the empty state; otherwise the job label uses the
            // index stored by the last loadData call.
            showView(it.isNullOrEmpty())
            //显示职位
            showJobTitle(it)

            //数据
            mAdapter.addNewDataList(it)
        }
    }

    private fun initData() {
        // The empty state is shown until the first list emission says otherwise.
        showView(true)
        //获取未处理报名总数
        mViewModel.getApplicationNum()
        //数据
        loadData()
    }

    private fun initView() {
        initRvPendingApplicationsView()
        initEmptyView()

        //左边点击
        mViewBinding.titleLayout.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            finish()
        }

        //接受
        mViewBinding.tvAccept.setOnClickListener {
            Tracker.onClick(it)
            val position = getCurrentPosition()
            // -1 means no card is snapped, so the tap is ignored rather than acting on a guessed
            // index.
            if (position == -1) return@setOnClickListener

            val workerInfo = mViewModel.getTargetWorkerInfo(position)
            //别人发的简历,先自己建立联系,再在回调中处理
            if (mViewModel.isServiceSend(position) && workerInfo != null)
                otherAccept(workerInfo)
            else
                mViewModel.accept(position)
        }
        //拒绝
        mViewBinding.tvRefuse.setOnClickListener {
            Tracker.onClick(it)
            val position = getCurrentPosition()
            if (position == -1) return@setOnClickListener
            mViewModel.refuse(position)
        }
    }

    private fun initEmptyView() {
        mViewBinding.emptyView.apply {
            root.background = null
            tvEmptyTips.text = "已处理完全部报名申请"
            btnEmptyButton.text = "去看更多求职者"
            btnEmptyButton.visibility = View.VISIBLE
            btnEmptyButton.setOnClickListener {
                Tracker.onClick(it)
                CommonARouterNavigationUtils.openAppMainPageToFindWorker()
            }
        }
    }

    private fun initRvPendingApplicationsView() {
        mViewBinding.rvPendingApplications.apply {
            // Makes each swipe settle on exactly one card, which is what getCurrentPosition relies
            // on.
            mPagerSnapHelper.attachToRecyclerView(this)
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@WorkerPendingApplicationsActivity, RecyclerView.HORIZONTAL, false)

            // The lambda returns true for every click on these three child ids.
            attachOnItemClickListener(
                intArrayOf(R.id.btn_empty_button, R.id.iv_user_head, R.id.ll_detail)
            ) { _, pos, view ->
                when (view.id) {
                    R.id.btn_empty_button -> {
                        //重试
                        loadData(pos)
                    }

                    R.id.iv_user_head -> {
                        //点击头像
                        val headPic = mAdapter.getItemOrNull(pos)?.workerInfo?.headPic ?: ""
                        val listUrl = arrayListOf(HandleLoadImageUtils.getLoadUrl(headPic))
                        //看大图
                        ServiceHelper.getServiceProvider(IFindWorkerService::class.java)
                            ?.doShowBigImages(this@WorkerPendingApplicationsActivity, listUrl, 1)
                    }

                    R.id.ll_detail -> {
                        val uid = mAdapter.getItemOrNull(pos)?.workerInfo?.uid
                        val roleType = mAdapter.getItemOrNull(pos)?.workerInfo?.roleType
                        var params = ""
                        // For uid 42 and roleType 2 this builds "uid=42&role_type=2"; the same uid
                        // is also passed as its own string.
                        params += "uid=${uid}&role_type=${roleType}"
                        //跳转用户名片
                        CommonH5NavigationUtil.jumpToOtherUserCard("" + params, uid.toString())
                    }
                }
                true
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Work happens only once scrolling has fully settled, not during drags or
                    // flings.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE)
                        return

                    val position = getCurrentPosition()
                    // Settling back on the card already loaded skips a second request.
                    if (position == -1 || position == mCurrentPosition)
                        return

                    //加载数据
                    loadData(position)
                    //显示职位
                    showJobTitle(mAdapter.data)
                }
            })
        }
    }

    /**
     * Returns the adapter position of the snapped card, or -1 when nothing is snapped yet.
     */
    private fun getCurrentPosition(): Int {
        val visibleView = mPagerSnapHelper.findSnapView(mViewBinding.rvPendingApplications.layoutManager)
        return when (visibleView) {
            null -> -1
            else -> mViewBinding.rvPendingApplications.getChildAdapterPosition(visibleView)
        }
    }

    /**
     * 设置标题
     */
    private fun setTitleText(leftNum:Int) {
        // With leftNum 3 and mTotalCount 10 this gives "待处理报名申请 (3/10)", the counter set at size
        // 13; with a total of 0 only the plain title remains.
        val textUtil = SpanTextHelper()
            .appendText("待处理报名申请")
        if (mTotalCount > 0)
            textUtil.appendSize(" ($leftNum/$mTotalCount)", 13)
        mViewBinding.titleLayout.setNavbarTitleText(textUtil.build())
    }

    private fun showView(isEmpty: Boolean) {
        // The other views go INVISIBLE rather than GONE, so they keep their layout space while the
        // empty view covers them.
        mViewBinding.emptyView.root.visibility = if (isEmpty) View.VISIBLE else View.GONE

        mViewBinding.clTop.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        mViewBinding.rvPendingApplications.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        mViewBinding.llBottomBtn.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        mViewBinding.viewBg.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        mViewBinding.viewBg2.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE

        // Rerun on every state change because the status bar font is dark only in the empty state;
        // the nav icon and title color switch to match below.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .titleBarMarginTop(mViewBinding.titleLayout)
            .statusBarDarkFont(isEmpty)
            .navigationBarDarkIcon(true)
            .init()

        val textColor = ContextCompat.getColor(this, if (isEmpty) R.color.scaffold_fg_dark_2 else R.color.scaffold_fg_light_1)
        mViewBinding.titleLayout.setNavbarLeftLayoutIconColor(textColor)
        mViewBinding.titleLayout.setNavbarTitleTextColor(textColor)
    }

    private fun loadData(position: Int = -1) {
        // -1 means "first load", so the tracked index becomes 0 while the ViewModel still receives
        // -1 unchanged.
        mCurrentPosition = if (position == -1) 0 else position
        mViewModel.loadData(position)
    }

    /**
     * 显示 求职岗位
     */
    private fun showJobTitle(list: List<PendingApplicationsBean.Item>?){
        // Guards the index read below; an out-of-range position clears the label instead of
        // throwing.
        if (list.isNullOrEmpty() || mCurrentPosition >= list.size) {
            mViewBinding.tvPosts.text = ""
            return
        }
        val jobInfoEntityBean = list[mCurrentPosition].jobInfo
        if (jobInfoEntityBean != null){
            // pro_title wins when set; otherwise work type names are joined, e.g. two types named
            // A and B show "A、B".
            mViewBinding.tvPosts.text = if (jobInfoEntityBean.pro_title.isNullOrEmpty())
                jobInfoEntityBean.work_types?.joinToString(separator = "、") { it.name }
            else jobInfoEntityBean.pro_title
        } else {
            mViewBinding.tvPosts.text = ""
        }

    }


    /**
     * 接受别人毛遂自荐的
     */
    private fun otherAccept(workerInfo: PendingApplicationsBean.WorkerEntity) {
        // Read now, before the contact flow starts, so the callback below uses this value.
        val position = getCurrentPosition()
        ContactHelper.with(this)
            .contactParams(
                ContactCategoryEnum.RESUME,
                ContactTypeEnum.CHAT, ContactConfigParamsBean().apply {
                    // A null uid is sent as 0; autoCreateChat is false, so no chat is opened
                    // automatically when the contact is set up.
                    uid = workerInfo.uid ?: 0L
                    scene = 5
                    autoCreateChat = false
                    if (!workerInfo.workTypes.isNullOrEmpty()) {
                        // Work type codes are set only when the worker has some; otherwise the
                        // bean's own default stays.
                        workTypeIds = workerInfo.workTypes!!.map { it.code }
                    }
                    //打标
                    markParams = ContactConfigParamsBean.MarkParams().apply {
                        // Attaches a mark to the contact with this trigger text.
                        trigger = "适合"
                    }
                }
            )
            .addContactResultListener(object : SimpleContactResultListener() {
                override fun onContactResult(
                    isSuccess: Boolean,
                    contactCategoryEnum: ContactCategoryEnum,
                    contactTypeEnum: ContactTypeEnum,
                    contactRespBean: ContactRespBean?
                ) {
                    // The base listener runs first; a failed contact leaves the card untouched and
                    // pending.
                    super.onContactResult(isSuccess, contactCategoryEnum, contactTypeEnum, contactRespBean)
                    if (isSuccess) {
                        // Use the card that was snapped when accept was tapped, since the user
                        // may have swiped while contact was being set up. The accept is skipped if
                        // no card was snapped.
                        position.takeIf { it != -1 }?.let {
                            mViewModel.accept(it)
                        }
                    }
                }
            })
            .process()
    }

}
