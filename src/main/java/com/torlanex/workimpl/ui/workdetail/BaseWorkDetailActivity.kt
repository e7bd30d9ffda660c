/*
 * Hosts a horizontally swipeable set of recruitment detail pages and drives the shared chrome
 * around them: the title bar, status bar, scroll-to-top button, floating banner, guide-to-chat
 * bubble and the activity result. Intent extras are read once in initView and packed into a
 * WorkDetailConfig, which builds the first WorkDetailFragment in the ViewPager2. displayFragment
 * always points at the selected page, and mPid, mWorkDetailRepo and mWorkProject read through it,
 * so every click handler and observer acts on the page the user sees. The app bar offset decides
 * toolbar colours, title visibility and one-shot kit and list exposure triggers, and view model
 * and data bus observers mostly answer by refreshing displayFragment. onCreate must inflate the
 * binding before updateTotalScrollRange touches views, and must call initView, which assigns
 * displayFragment, before initObserve registers observers that call it; subclasses supply
 * loadSideslipAnim and exposureList.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.findwork.dialog.DialogUninterestedWork
import com.torlanex.workimpl.ui.popup.WorkDetailTopMenusPopup
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.DrawableTools
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.bean.JobTrickBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.contact.util.ContactedEvaluationUtil
import com.jz.common.dialog.RepurchaseDiscountDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.guideperfectresume.DialogGuidePerfectResumeTips
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.DensityUtils
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityWorkDetailBinding
import java.lang.reflect.Type

/**
 * 招工详情列表
 */
abstract class BaseWorkDetailActivity : BasicActivity<WorkDetailInfoModel>() {
    /**
     * view
     */
    lateinit var mViewBinding: WorkActivityWorkDetailBinding

    /**
     * vm
     */
    override fun createViewModel(): WorkDetailInfoModel {
        // Scoped to this activity, so the provider returns the same WorkDetailInfoModel instance
        // for the activity's lifetime, including across configuration changes.
        return ViewModelProvider(this).get(WorkDetailInfoModel::class.java)
    }

    /**
     * data
     */
    var shareWeChat = false
    /**
     * Filled from the "free_code_for_contact" extra; initView turns null or empty into "" before
     * it goes into WorkDetailConfig.
     */
    var mFreeCodeForContact: String? = null
    var mGiftData: CheckFactorNewGiftBean? = null
    /**
     * When false, the offset listener and setCollectMenuImage keep the dark icon style whatever
     * the scroll position, because no photo header sits behind the title bar.
     */
    var existCompanyPhotos = false
    /**
     * When true, the app bar listener forces dark icons and keeps the collapsed title hidden.
     */
    var isUserSelfRecruit = false
    var isInnerInspection = false
    /**
     * Flipped only by the mUpdateCollectLiveData observer or set through setCollectMenuImage; it
     * picks the 0/1 sent to actionFavorite and stops setToolBarStatus from retinting the collect
     * icon over the checked drawable.
     */
    private var isCollected = false


    /**
     * 主页面的详情fragment
     */
    lateinit var displayFragment: WorkDetailFragment

    /**
     * Pages backing the pager adapter; an index here equals a ViewPager2 position, and the first
     * entry is the fragment built in initView.
     */
    val workList by lazy { ArrayList<WorkDetailFragment>() }

    /**
     * Project ids parallel to workList; index 0 holds the pid from the launching intent.
     */
    val workPidList by lazy { ArrayList<Long>() }

    /**
     * Built lazily so it wraps the same workList instance that initView fills before assigning the
     * adapter.
     */
    private val workListAdapter by lazy {
        FragmentInstancePagerAdapter(workList, this)
    }

    /**
     * Null until initView assigns displayFragment; after that it follows page changes because
     * onPageSelected reassigns displayFragment.
     */
    val mWorkDetailRepo: WorkDetailRepo?
        get() = if (this::displayFragment.isInitialized) {
            displayFragment.workDetailRepo
        } else {
            null
        }

    // store project
    val mWorkProject: WorkDetailProject?
        get() = if (this::displayFragment.isInitialized) {
            displayFragment.workProject
        } else {
            null
        }


    // store projectId
    val mPid: Long
        get() {
            // 0 before displayFragment exists; click handlers treat 0 as "no page" and return
            // early.
            val detailPid = if (this::displayFragment.isInitialized) {
                displayFragment.detailPid
            } else {
                0L
            }
            // Every read, even from a click handler or onResume, pushes the current pid to
            // FindWorkDetailTracker.
            FindWorkDetailTracker.setCurrentPid(detailPid)
            return detailPid
        }
    /**
     * From the "pageType" extra; the value 4 turns off swiping in the pager.
     */
    var pageType = 0
    /**
     * One-shot flag: loadData clears it and starts a contact action on the displayed fragment at
     * most once.
     */
    var mDetailCallPhone = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before updateTotalScrollRange, because its no-photo branch calls
        // setToolBarStatus, which reads and restyles the bound views.
        mViewBinding = WorkActivityWorkDetailBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // Cached for setUpTupIcon, which sizes its thresholds in multiples of the screen height.
        screenHeight = DensityUtils.getScreenHeight(this)
        updateTotalScrollRange()
        // Registers the tips observer and starts the fetch before initView builds the first page.
        getBottomTipsData()
        initView()
        initObserve()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending auto-hide messages of the guide bubble so none run against a destroyed
        // activity.
        removeGuideChatPopHandler()
    }

    /**
     * false：未滑动至书讯标签           title图标：白色
     * true：滑动至书讯标签及以上      title图标：黑色
     */
    private fun setToolBarStatus(isScrollOver: Boolean = false) {
        // more
        if (mViewBinding.ivDetailOtherMore.visibility == View.VISIBLE) {
            // Each title bar icon is retinted only while visible: the same vector is tinted dark
            // once the header is scrolled past and white while the header image still sits behind
            // it.
            val moreDrawable: Drawable = if (isScrollOver) {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.scaffold_ic_detail_right_more,
                    ContextCompat.getColor(this, R.color.scaffold_fg_dark_2)
                )
            } else {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.scaffold_ic_detail_right_more,
                    ContextCompat.getColor(this, R.color.scaffold_color_ffffff)
                )
            }
            mViewBinding.ivDetailOtherMore.setImageDrawable(moreDrawable)
        }

        // share
        if (mViewBinding.ivDetailOtherShare.visibility == View.VISIBLE) {
            val shareDrawable: Drawable = if (isScrollOver) {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.work_ic_work_detail_share,
                    ContextCompat.getColor(this, R.color.scaffold_fg_dark_2)
                )
            } else {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.work_ic_work_detail_share,
                    ContextCompat.getColor(this, R.color.scaffold_color_ffffff)
                )
            }

            mViewBinding.ivDetailOtherShare.setImageDrawable(shareDrawable)
        }


        // collect
        if (!isCollected && mViewBinding.ivDetailOtherCollect.visibility == View.VISIBLE) {
            // Only the unchecked outline is retinted; a collected item keeps the checked drawable
            // that setCollectMenuImage set.
            val shareDrawable: Drawable = if (isScrollOver) {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.work_ic_work_detail_collect_unchecked,
                    ContextCompat.getColor(this, R.color.scaffold_fg_dark_2)
                )
            } else {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.work_ic_work_detail_collect_unchecked,
                    ContextCompat.getColor(this, R.color.scaffold_color_ffffff)
                )
            }
            mViewBinding.ivDetailOtherCollect.setImageDrawable(shareDrawable)
        }

        // title bar
        if (isScrollOver) {
            // Scrolled past: opaque white bar, dark back arrow, and a white status bar with dark
            // font drawn into the placeholder view.
            mViewBinding.clTitleBar.setBackgroundResource(R.color.scaffold_color_ffffff)
            // back arrow
            mViewBinding.ivDetailBack.setImageResource(R.drawable.scaffold_vector_navbar_back_dark2)
            ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.scaffold_color_ffffff)
                .statusBarDarkFont(true)
                .statusBarView(mViewBinding.vStatusBarPlaceholder)
                .navigationBarColor(R.color.scaffold_color_ffffff)
                .init()
        } else {
            // Over the header: bar background cleared, white back arrow, and a transparent status
            // bar with light font so the image shows through.
            mViewBinding.clTitleBar.background = null
            mViewBinding.ivDetailBack.setImageResource(R.drawable.scaffold_vector_navbar_back_white)
            ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .statusBarView(mViewBinding.vStatusBarPlaceholder)
                .navigationBarColor(R.color.scaffold_color_ffffff)
                .init()
        }
    }


    private var totalScrollRange = 0


    /**
     * 计算 collapsing总高度
     *
     * mainImageView.ratio=300/375
     * collapsing总高度 = mainImageView.height - 54dp
     */
    fun updateTotalScrollRange(isShowTopCompanyPhotos: Boolean = false) {
        // With photos the range is the 300:375 image height minus 54dp, multiplied before dividing
        // so integer math keeps precision; e.g. width 1080 px at density 3 gives 1080*300/375 =
        // 864 minus 162 = 702 px.
        totalScrollRange = if (isShowTopCompanyPhotos) {
            (DisplayUtils.getScreenWidth(this) * 300 / 375 - DisplayUtils.dp2px(this, 54))
        } else {
            // Without a photo header the bar starts dark and the range is a fixed 200 px.
            setToolBarStatus(true)
            200
        }
    }


    /**
     * Pid from the launching intent, kept even after swiping changes displayFragment.
     */
    var fromInitPid = 0L
    /**
     * Placeholder pixel thresholds until loadData replaces them with measured view tops plus 10;
     * the offset listener sets each to -1 once it fires, so each trigger runs at most once.
     */
    var mKitsTop = 1080
    var mRvListTop = 2080
    var mEditorWorkType = 1
    var mFromPageType = 0

    /**
     * Read from the intent and passed on to the fragment through WorkDetailConfig.
     */
    var isShowEvaluateDialog = false
    /**
     * Shared by the touch listener, list scroll listener and delayed runnable, which hide the
     * banner while moving and show it again when motion settles.
     */
    val mFloatBannerAnimationHelper: FloatBannerAnimationHelper = FloatBannerAnimationHelper()


    /**
     * true：已滑过顶部区域，标题栏图标为深色
     * false：未滑过顶部区域，标题栏图标为白色
     */
    private var isScrollOver = true
    /**
     * Reads all launch extras first, then either closes the screen when the pid is unusable or
     * builds the first page and wires every listener.
     */
    fun initView() {
        setToolBarStatus()
        // The pid arrives as a String and is parsed with toLongOrNull, so a missing or non-numeric
        // value ends in the invalid-pid branch below.
        val pid = intent.getStringExtra("pid")
        isBackSubscribe = intent.getBooleanExtra("is_back_subscribe", false)

        mProCityCode = intent.getStringExtra("city_code")
        mProAddress = intent.getStringExtra("city_name")
        mProWorkType = intent.getStringExtra("work_type_id")
        mFromPageType = intent.getIntExtra("from_page_type", 0)
        mFromMark = intent.getIntExtra("from", 0)
        mFreeCodeForContact = intent.getStringExtra("free_code_for_contact")
        mDetailCallPhone = intent.getBooleanExtra("detail_call_phone", false)
        pageType = intent.getIntExtra("pageType", 0)
        subjectId = intent.getStringExtra("subject_id") ?: ""
        freeCallTagFromFindWork = intent.getIntExtra("free_call_tag", 0)
        infoTagListFromFindWork = intent.getIntegerArrayListExtra("info_tag_list")
        planFromFindWork = intent.getIntExtra("plan_from_find_work", -1)
        isShowEvaluateDialog = intent.getBooleanExtra("is_show_evaluate_dialog", false)
        // Flags kept in the local data store, default false, that the subclass reads when deciding
        // on sideslip animations.
        isShowLeftSideslipAnim =
            DataStoreProxy.instance().getValue("WORK_DETAIL_LEFT_SIDESLIP_DATA", false) as Boolean
        isShowRightSideslipAnim =
            DataStoreProxy.instance().getValue("WORK_DETAIL_RIGHT_SIDESLIP_DATA", false) as Boolean
        // TypeToken keeps the generic ArrayList<JobTrickBean> type so Gson builds a typed list;
        // both stored lists reuse the same Type.
        val type: Type = object : TypeToken<ArrayList<JobTrickBean>>() {}.type
        workTrick = Gson().fromJson<ArrayList<JobTrickBean>>(
            DataStoreProxy.instance().getValue("WORK_TRICK_DATA", ""),
            type
        )
        jobTrick = Gson().fromJson<ArrayList<JobTrickBean>>(
            DataStoreProxy.instance().getValue("JOB_TRICK_DATA", ""),
            type
        )
        val detailPid = pid?.toLongOrNull()
        // Normalised so WorkDetailConfig never receives a null code.
        if (TextUtils.isEmpty(mFreeCodeForContact)) {
            mFreeCodeForContact = ""
        }
        // On this path displayFragment stays uninitialised, which is why finish and the delegating
        // getters check isInitialized.
        if (null == detailPid) {
            JgjCommonToast.instance().showShortToast(this, "招工信息已失效", -2)
            finish()
            return
        } else {
            fromInitPid = detailPid
            // Stays null unless the free-call tag is 1 and the tag list contains 4; e.g. tag 1
            // with [2, 4] gives true, tag 1 with [2] or tag 0 gives null, never false.
            var mShowOtherContact: Boolean? = null
            if (1 == freeCallTagFromFindWork) {
                mShowOtherContact = if (infoTagListFromFindWork?.any { tag -> tag == 4 } == true) true else null
            }

            val workDetailConfig = WorkDetailConfig(
                detailPid,
                mProCityCode,
                mProAddress,
                mProWorkType,
                pageType,
                mShowOtherContact,
                mFreeCodeForContact,
                isShowEvaluateDialog,
                subjectId
            )

            // The first fragment goes into both parallel lists at index 0 before the adapter is
            // attached, so position 0 maps to it.
            displayFragment = WorkDetailFragment.newWorkDetailFragment(
                workDetailConfig
            )
            workPidList.add(detailPid)
            workList.add(displayFragment)

            // Called directly because onPageSelected skips the detail call when the selected
            // fragment already equals displayFragment, as it does for position 0.
            displayFragment.showWorkDetail()
            mViewBinding.vpWorkDetail.adapter = workListAdapter
            // allow swipe more than one page. limit fragment to be cached.
            mViewBinding.vpWorkDetail.offscreenPageLimit = 3
            // pageType 4 shows a single detail without swipe navigation.
            mViewBinding.vpWorkDetail.isUserInputEnabled = pageType != 4
            mViewBinding.vpWorkDetail.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            mViewBinding.vpWorkDetail.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Fires for the initial position too; the comparison stops position 0 from
                    // reloading the page already shown.
                    if (displayFragment != workList[position]) {
                        hideGuideChatPopView()
                        // first set the visible fragment to false, then change the cached fragment to be true.
                        for (fragment in workList) {
                            fragment.isUserVisible = false
                        }
                        displayFragment = workList[position]
                        displayFragment.showWorkDetail()
                    }
                    // Any page after the first calls the subclass animation hook with isLeft
                    // false.
                    if (position > 0) {
                        loadSideslipAnim(false)
                    }
                    // 根据项目类型设置底部tips数据
                    val currentProjectType = if (position in workList.indices) {
                        workList[position].workDetailRepo?.project?.employment_type
                    } else {
                        null
                    }
                    tipsBottomData = mViewModel.mJobTrickBottomLiveData.value?.filter { jobTrickBean ->
                        // 只有任务类型才显示
                        if (jobTrickBean.employmentType == 2) {
                            currentProjectType == 2
                        } else {
                            true
                        }
                    }
                }
            })
            // Read once per creation from SetupConfigManager.
            isInnerInspection = SetupConfigManager.getUserInnerInspection()

            // collapsing is collapsed or expand dynamic
            mViewBinding.appbarLayout.addOnOffsetChangedListener { _: AppBarLayout?, verticalOffset: Int ->
                var isOver = Math.abs(verticalOffset) >= totalScrollRange
                // should show action bar when collapsing is collapsed.
                scrollHeight = Math.abs(verticalOffset)
                // verticalOffset is zero or negative, so its absolute value is the distance
                // scrolled; with range 200 an offset of -250 counts as over and stores 250 in
                // scrollHeight.
                val toolbarTitle = mViewBinding.tvJobTitle
                // Own posting: always dark, collapsed title hidden. No photos: always dark, title
                // follows the offset. Otherwise isScrollOver and the colours follow the offset.
                if (this.isUserSelfRecruit) {
                    setToolBarStatus(true)
                    isOver = false
                } else if (!existCompanyPhotos) {
                    setToolBarStatus(true)
                } else {
                    isScrollOver = isOver
                    setToolBarStatus(isOver)
                }

                toolbarTitle.visibility = if (isOver) View.VISIBLE else View.GONE

                // Beyond 500 px the one-shot triggers run once the offset passes the measured kit
                // and list tops; setUpTupIcon(-1) makes the position term zero, so only scroll
                // depth counts.
                if (Math.abs(verticalOffset) > 500) {
                    if (mKitsTop > 0 && Math.abs(verticalOffset) > mKitsTop) {
                        mKitsTop = -1
                        displayFragment.mViewBinding.rvDetailKits.showKits()
                    }
                    if (mRvListTop > 0 && Math.abs(verticalOffset) > mRvListTop) {
                        mRvListTop = -1
                        exposureList()
                    }
                    setUpTupIcon(-1)
                }
            }

            // Returns false so the coordinator layout still gets every event; a move hides the
            // banner, and lifting the finger replaces any pending show with a fresh 600 ms delay.
            mViewBinding.workCoordinatorLayout.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        mFloatBannerAnimationHelper.hideFloatBannerView()
                    }

                    MotionEvent.ACTION_UP -> {
                        mViewBinding.workCoordinatorLayout.removeCallbacks(showAnimationRunnable)
                        mViewBinding.workCoordinatorLayout.postDelayed(showAnimationRunnable, 600)
                    }
                }
                false
            }
            // An idle list shows the banner and any other state hides it; the first visible item
            // position feeds the scroll-to-top check.
            mViewBinding.rvListView.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mFloatBannerAnimationHelper.showFloatBannerView()
                    } else {
                        mFloatBannerAnimationHelper.hideFloatBannerView()
                    }
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        setUpTupIcon(layoutManager.findFirstVisibleItemPosition())
                    }

                }
                override fun autoLoadData() {

                }
            })

            // Tapping the animation overlay just hides it.
            mViewBinding.flDetailAnim.setOnClickListener {
                it.visibility = View.GONE
            }
            // The banner view loads its comma-separated keys before the helper binds to it.
            mViewBinding.layoutFloat.initFloatBannerData("job-content-layer-1,job-content-layer-2")
            mFloatBannerAnimationHelper.bindView(mViewBinding.layoutFloat)
            // Expands the app bar with animation back to the top and hides the button at once
            // instead of waiting for scroll callbacks.
            mViewBinding.ivScrollToTop.setOnClickListener {
                mViewBinding.appbarLayout.setExpanded(true, true)
                mViewBinding.ivScrollToTop.visibility = View.GONE
            }
            mViewBinding.shadowGuideChatPop.setOnClickListener { it.visibility = View.GONE }
            setTopMenuViewsClickListener()
        }
    }


    var mProCityCode: String? = null
    var mProAddress: String? = null
    var mProWorkType: String? = null
    var mFromMark = 0
    private var isBackSubscribe = false

    var freeCallTagFromFindWork = 0
    private var infoTagListFromFindWork: java.util.ArrayList<Int>? = null
    var isShowLeftSideslipAnim = false
    var isShowRightSideslipAnim = false
    var workTrick: ArrayList<JobTrickBean>? = null
    var jobTrick: ArrayList<JobTrickBean>? = null
    var tipsBottomData: List<JobTrickBean>? = null
    protected var planFromFindWork = -1
    var subjectId = ""

    private fun setTopMenuViewsClickListener() {
        // Widens the back icon's hit area by 30 through ViewUtils.
        ViewUtils.expendTouchArea(mViewBinding.ivDetailBack, 30)
        mViewBinding.ivDetailBack.setOnClickListener {
            finish()
        }
        mViewBinding.ivDetailOtherMore.setOnClickListener {
            showTopMenusDialog()
        }

        mViewBinding.ivDetailOtherComplaint.setOnClickListener {
            complain()
        }

        mViewBinding.ivDetailOtherCollect.setOnClickListener {
            // The request sends 0 when collected and 1 otherwise; isCollected flips only when
            // mUpdateCollectLiveData emits, so the tracking title reflects the state before the
            // toggle.
            if (mPid == 0L) {
                return@setOnClickListener
            }
            mViewModel.actionFavorite(mPid, if (isCollected) 0 else 1)
            val map = MeerkatMap()
                .append("page", "/recruit/info/detail")
                .append("title", if (isCollected) "取消收藏" else "收藏")
                .append("seat", 18)//收藏 18
                .append("block", "tabbar")
                .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
                .append("pid", mPid)
                .append("is_auth", mWorkDetailRepo?.publish_user?.company_info != null)
            Meerkat.onEventRealtime(
                "click_button", map
            )
        }
        mViewBinding.ivDetailOtherShare.setOnClickListener {
            onClickShareMenu()
        }

        mViewBinding.tvDetailSelfWorker.setOnClickListener {
            if (mPid == 0L) {
                return@setOnClickListener
            }
            // Each menu report uses its own seat number.
            reportFuncButtonClick("优质牛人", 43)
            mineWorkClick(MineWorkOperation.WORK_HIGH_PERSON)
        }

        mViewBinding.tvRefresh.setOnClickListener {
            // Refresh runs only for a positive pid, sent as a string.
            mPid.takeIf { it > 0 }?.let {
                reportFuncButtonClick("刷新", 44)
                mViewModel.getRefreshAnnualCount(it.toString())
            }
        }

        mViewBinding.tvDetailSelfUser.setOnClickListener {
            if (mPid == 0L) {
                return@setOnClickListener
            }
            // Opens the H5 viewers page with the current pid in its query.
            H5Helper.openH5Page(
                this,
                H5ParamsBean("https://h5.worksite.example/watch/user/recruit?forward=/recruit/info/detail&pid=$mPid")
            )

            AppMarKEventUtil.initialize()
                .clickButton(
                    "/recruit/info/detail", "谁看过此招工", "tabbar", 30, mPid.toInt()
                )
        }

        mViewBinding.tvDetailSelfService.setOnClickListener {
            reportFuncButtonClick("客服", 45)
            onClickServiceMenu()
        }

        mViewBinding.tvDetailSelfShare.setOnClickListener {
            reportFuncButtonClick("分享", 46)
            onClickShareMenu()
        }
    }

    /**
     * Shares the current project serialised to JSON; nothing happens when no IWorkDetailService
     * provider is registered.
     */
    private fun onClickShareMenu() {
        if (mPid == 0L) {
            return
        }
        AppMarKEventUtil.initialize()
            .clickShare(1, mPid.toInt(), "/recruit/info/detail")
        val workDetailService = ServiceHelper.getServiceProvider(
            IWorkDetailService::class.java
        )
        workDetailService?.shareWork(Gson().toJson(mWorkProject))
    }

    /**
     * Opens customer service for the current pid through the same optional service provider.
     */
    private fun onClickServiceMenu() {
        if (mPid == 0L) {
            return
        }
        val workDetailService = ServiceHelper.getServiceProvider(
            IWorkDetailService::class.java
        )
        workDetailService?.startService(
            "/recruit/info/detail",
            mPid.toString()
        )
    }

    /**
     * Empty here; subclasses override it to act on the current user's own posting.
     */
    open fun mineWorkClick(type: MineWorkOperation) {
        //自己的招工
    }

    /**
     * The uninterested entry shows only when the launching intent asks for it; every click, and
     * every handled item, dismisses the popup, and a click with pid 0 does nothing else.
     */
    private fun showTopMenusDialog() {
        val builder = WorkDetailTopMenusPopup.Builder(this)
        WorkDetailTopMenusPopup(builder)
        builder.showUninterested(intent.getBooleanExtra("show_uninterested", false))
            .addOnViewClickListener { view: View, popup: PopupWindow ->
                if (mPid == 0L) {
                    popup.dismiss()
                    return@addOnViewClickListener
                }
                when (view.id) {
                    R.id.ll_detail_uninterested -> {// 不感兴趣
                        mViewModel?.requestUninterested()
                        popup.dismiss()
                    }

                    R.id.ll_detail_complain -> {// 投诉
                        complain()
                        popup.dismiss()
                    }

                    R.id.ll_detail_service -> {// 客服
                        onClickServiceMenu()
                        popup.dismiss()
                    }

                    else -> {}
                }
            }
            .build()
            .showAsDropDown(mViewBinding.ivDetailOtherMore)
    }

    /**
     * Adjusts the height of ViewPager2 to match the height of the currently displayed fragment.
     */
    fun updatePagerHeightForChild(view: View?) {
        // Posted so it runs after layout, when view.width is known; EXACTLY width with UNSPECIFIED
        // height measures the page's full content height.
        view?.post {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            viewPagerHeight = view.measuredHeight
            // Layout params are reassigned only when the height changes, which avoids extra layout
            // passes.
            if (mViewBinding.vpWorkDetail.layoutParams.height != view.measuredHeight) {
                mViewBinding.vpWorkDetail.layoutParams = mViewBinding.vpWorkDetail.layoutParams.apply {
                    height = view.measuredHeight
                }
            }
        }
    }

    /**
     * Posted reads wait for layout so top is real; +10 px places each trigger just past the view's
     * edge, and -1 marks a trigger that already fired and needs no remeasuring.
     */
    fun loadData() {
        if (mKitsTop != -1) {
            displayFragment.mViewBinding.llDetailKits.post { mKitsTop = displayFragment.mViewBinding.llDetailKits.top + 10 }
        }
        if (mRvListTop != -1) {
            displayFragment.mViewBinding.flOtherKits.post { mRvListTop = displayFragment.mViewBinding.flOtherKits.top + 10 }
        }
        // The flag is cleared before the pid check, so a pid of 0 consumes the one-shot call
        // without contacting.
        if (mDetailCallPhone) {
            mDetailCallPhone = false
            if (mPid == 0L) {
                return
            }
            displayFragment.contactAction(0, 0)
        }
        updatePagerHeightForChild(displayFragment.view)
    }


    /**
     * init view observe
     */
    open fun initObserve() {
        // A null message is ignored; any other message shows as a short toast.
        mViewModel.showToastLiveData.observe(this) { msg: String? ->
            if (msg != null) {
                showShortToast(this, msg, -2)
            }
        }

        mViewModel.mUpdateCollectLiveData
            .observe(
                this
            ) {
                // Each emission flips the state rather than reading a value, then updates the
                // icon, shows a toast and mirrors the result into my_info.is_keep as 1 or 0, which
                // finish reports back.
                isCollected = !isCollected
                setCollectMenuImage()
                showShortToast(
                    this,
                    if (isCollected) "收藏成功，在我的收藏页中可查看" else "已取消收藏",
                    1
                )
                if (mWorkDetailRepo?.my_info != null) {
                    mWorkDetailRepo?.my_info?.is_keep = if (isCollected) {
                        1
                    } else {
                        0
                    }
                }
                // track favorite status
                if (isCollected) {
                    // Tracked only when the item becomes collected, not on removal.
                    AppMarKEventUtil.initialize()
                        .collectRecruitInfo("/recruit/info/detail", mPid.toInt())
                }
            }

        // Each of these sources only reloads the page currently shown.
        WorkDataBusManager.observeRefreshDataAfterStickyDataBus(this) {
            displayFragment.refreshData()
        }

        mViewModel.mRefreshWorkLiveData.observe(this) {
            displayFragment.refreshData()
        }

        // Status 1 reloads the page, -1 opens the charge page with source 13, and any other status
        // is ignored.
        mViewModel.reNormalPublish.observe(this) { result ->
            if (result.second.status == 1) { //刷新成功
                displayFragment.refreshData()
            } else if (result.second.status == -1) { //余额不足 -》弹充值页面
                CommonH5NavigationUtil.jumpToChargeBean(13)
            }
        }

        mViewModel.sharedData.observe(this) {
            AppMarKEventUtil.initialize()
                .resolveShareAction("/recruit/info/detail", mPid.toInt())
        }
        //修改数据后刷新页面主要数据
        WorkDataBusManager.observePublishModifyRecruitmentDataBus(this) { type: Int ->
            if (type != 0 && ::displayFragment.isInitialized) {
                displayFragment.refreshData()
            }
        }
        ContactedEvaluationUtil.observeCompensationDataBus {
            displayFragment.jumpCompensateDialog(it)
        }
        // Any click dismisses the dialog; only the receive button goes on to the buy dialog,
        // carrying the repurchase token.
        CommonDataBusManager.observeRepurchaseDiscountStatus(this) { discountInfo ->
            RepurchaseDiscountDialog
                .Builder { RepurchaseDiscountDialog(this) }
                .setDiscountInfo(discountInfo)
                .setOnDialogViewClickListener { popup, v: View ->
                    popup.dismissPopup()
                    if (R.id.iv_receive == v.id) {
                        showBuyWorkBeanDialog(discountInfo.repurchaseInfo?.token)
                    }
                }
                .build()
                .show()
        }
        CommonDataBusManager.observeClickJoinNativeGroup(this) {
            displayFragment.refreshData()
        }
        CommonDataBusManager.observeOnPkgBuySuccessNotify(this) {
            displayFragment.refreshData()
        }
        // No reasons or no loaded project means no dialog; the dialog's remark and chosen reasons
        // go back to the view model.
        mViewModel?.uninterestedReasonLive?.observe(this){data->
            if(data ==null){
                return@observe
            }
            val listItem = WorkListEntity(mWorkDetailRepo?.project?: return@observe)
            DialogUninterestedWork.showDialog(this, data.toMutableList(), listItem, null) { reasons, entity, remark ->
                mViewModel?.submitUninterested(remark, reasons)
            }
        }
        mViewModel?.uninterestedSubmitLive?.observe(this){
            // Without a loaded pid nothing happens; otherwise the pid returns as "uninterested_id"
            // and super.finish() skips this class's finish override, its resume check and its
            // default result extras.
            val pid = mWorkDetailRepo?.project?.pid?:return@observe
            JgjCommonToast.instance().showShortToast(this, "已为您过滤该条信息", 1)
            setResult(RESULT_OK, Intent().apply {
                this.putExtra("uninterested_id", pid)
            })
            super.finish()
        }
    }

    /**
     * A non-null argument overwrites the stored state first; collected shows the checked drawable,
     * no photos shows the plain unchecked resource, and otherwise the outline is tinted by
     * isScrollOver.
     */
    fun setCollectMenuImage(isCollected: Boolean? = null) {
        if (isCollected != null) {
            this.isCollected = isCollected
        }
        if (this.isCollected) {
            mViewBinding.ivDetailOtherCollect.setImageResource(
                R.drawable.work_ic_work_detail_collect_checked
            )
        } else if (!existCompanyPhotos) {
            mViewBinding.ivDetailOtherCollect.setImageResource(
                R.drawable.work_ic_work_detail_collect_unchecked
            )
        } else {
            val shareDrawable: Drawable = if (isScrollOver) {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.work_ic_work_detail_collect_unchecked,
                    ContextCompat.getColor(this, R.color.scaffold_fg_dark_2)
                )
            } else {
                DrawableTools.getVectorColorDrawable(
                    this,
                    R.drawable.work_ic_work_detail_collect_unchecked,
                    ContextCompat.getColor(this, R.color.scaffold_color_ffffff)
                )
            }
            mViewBinding.ivDetailOtherCollect.setImageDrawable(shareDrawable)
        }
    }

    /**
     * 显示购买开工豆弹窗
     */
    private fun showBuyWorkBeanDialog(repurchaseDiscountToken: String?) {
        // Fixed purchase setup for this screen: type 16, source 30, one bean to consume, zero
        // held, with the repurchase token if any.
        val page = "/recruit/info/detail"
        val manager = BuyWorkBeanManager.Builder()
            .setType(16)
            .setFrom(30)
            .setConsumeNum(1)
            .setHaveNum(0)
            .setPage(page)
            .setTitle("您的开工豆余额已不足，充值后更快找到工作")
            .setRepurchaseDiscountToken(repurchaseDiscountToken)
            .build()
        BuyWorkBeanDialog(this).show(manager)
    }

    private var screenHeight = 0

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child result with code 105 and data becomes this activity's result; keepChildResult
        // stops finish from overwriting it with RESULT_OK.
        if (resultCode == 105 && data != null) {
            setResult(resultCode, data)
            keepChildResult = true
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reading mPid here also pushes the current pid to the tracker on every resume.
        LogProxy.instance().e("detail_log", "pid-------$mPid")
    }

    internal var mJobAdapter: WorkDetailListAdapter? = null
    private var keepChildResult = false
    override fun finish() {
        // Closing waits on judgeGuidePerfectResume; the flag is true only when a page is loaded
        // and isSelf holds for its repo, and if the callback reports the guide showing, the
        // activity stays open.
        DialogGuidePerfectResumeTips.judgeGuidePerfectResume(null,(if (  this::displayFragment.isInitialized) {
            val workDetailRepo = displayFragment.workDetailRepo
            workDetailRepo != null && isSelf(workDetailRepo)
        } else {
            false
        })){ showing, resp ->
            if (showing) {
                return@judgeGuidePerfectResume
            }

            // Cancels the pending banner runnable and releases the helper before the activity
            // goes.
            mViewBinding.workCoordinatorLayout.removeCallbacks(showAnimationRunnable)
            mFloatBannerAnimationHelper.release()
            if (isBackSubscribe) {
                WorkARouteNavigationUtil.navigationSubscribeWorkList()
            }
            val data = Intent()
            // The pid is sent both as a Long under "key_jobs_id" and as a String under "pid"; the
            // favorite flag is true only when is_keep is 1.
            data.putExtra("key_jobs_id", mPid)
            data.putExtra("key_favorite_status", mWorkDetailRepo?.my_info?.is_keep == 1)
            data.putExtra("pid", mPid.toString() + "")
            data.putExtra("isContact", mWorkDetailRepo?.my_info?.call_phone_num?.is_contact)
            data.putExtra("isFull", mWorkProject?.is_full_tag)
            if (!keepChildResult) {
                setResult(RESULT_OK, data)
            }
            super.finish()
        }

    }


    /**
     * Held in a field so removeCallbacks can cancel exactly the instance that was posted.
     */
    private val showAnimationRunnable = Runnable { mFloatBannerAnimationHelper.showFloatBannerView() }
    private var scrollHeight = 0
    private var viewPagerHeight = 0

    private fun setUpTupIcon(position: Int) {
        // Shows when (position+1)*screenHeight/4 plus scrollHeight reaches 2*screenHeight; e.g.
        // screen 2000, position 5, scroll 1000 gives 3000+1000 = 4000, visible. It hides only
        // while scrollHeight is under one screen, and between the two bounds it keeps its state.
        if (((position + 1) * screenHeight / 4) + scrollHeight >= screenHeight * 2) {
            mViewBinding.ivScrollToTop.visibility = View.VISIBLE
        } else if (scrollHeight < screenHeight) {
            mViewBinding.ivScrollToTop.visibility = View.GONE
        }
    }


    /**
     * best job tips data
     */
    private fun getBottomTipsData() {
        // Filters against the page selected when the data arrives; the type 2 rule matches the one
        // in onPageSelected.
        mViewModel.mJobTrickBottomLiveData.observe(this) { data ->
            val currentProjectType = mViewBinding.vpWorkDetail.currentItem.let { position ->
                if (position in workList.indices) {
                    workList[position].workDetailRepo?.project?.employment_type
                } else {
                    null
                }
            }

            tipsBottomData = data?.filter { jobTrickBean ->
                // 只有任务类型才显示
                if (jobTrickBean.employmentType == 2) {
                    currentProjectType == 2
                } else {
                    true
                }
            }
        }
        // Starts the fetch only after the observer is registered.
        mViewModel.getDetailTipsBottomData()
    }

    /*
    * 根据是否为自己的招工调整刷新布局的底部约束
    * */
    fun adjustRefreshLayoutParams(isUserSelfRecruit: Boolean) {
        // Own postings end the refresh layout above the remainder-time bar, others above the call
        // discounts view.
        val refreshLayout = mViewBinding.refreshLayout
        val currentLayoutParams = refreshLayout.layoutParams

        refreshLayout.layoutParams = (currentLayoutParams as? ConstraintLayout.LayoutParams)?.apply {
            bottomToTop = if (isUserSelfRecruit) {
                mViewBinding.workRemainderTimeBottom.id
            } else {
                mViewBinding.ivCallDiscounts.id
            }
        }
    }

    fun showGuideChatPopView(workDetailRepo: WorkDetailRepo) {
        // No bubble when both the chat and call bars are hidden.
        if (mViewBinding.flBottomChat.visibility == View.GONE && mViewBinding.llBottomCall.visibility == View.GONE) {
            return
        }
        // Scheduled only on the first page, when the bubble's tag is not true, before any earlier
        // show, and while the activity is alive; the delay is the configured seconds times 1000.
        var visible = mViewBinding.vpWorkDetail.currentItem == 0
        val exposureTime = (mViewBinding.shadowGuideChatPop.tag as? Boolean) ?: false
        if (visible && !exposureTime && !isShownGuideChatPopView && !isDestroyed && !isFinishing) {
            mViewBinding.shadowGuideChatPop.postDelayed({
                performShowGuideChatPopView(workDetailRepo)
            }, SetupConfigManager.getWorkDetailGuideChatSecond() * 1000L)
        }
    }

    /**
     * Safe to call before initView; with no page yet it does nothing.
     */
    fun refreshDetail() {
        if (this::displayFragment.isInitialized) {
            displayFragment.refreshData()
        }
    }

    private fun adjustGuideChatPopLayoutParams() {
        // With only the call bar visible, the bubble is anchored centred above the call layout.
        if (mViewBinding.flBottomChat.visibility == View.GONE && mViewBinding.llBottomCall.visibility == View.VISIBLE) {
            mViewBinding.shadowGuideChatPop.layoutParams =
                (mViewBinding.shadowGuideChatPop.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    startToStart = mViewBinding.clCallLayout.id
                    endToEnd = mViewBinding.clCallLayout.id
                    bottomToTop = mViewBinding.clCallLayout.id
                }
        }
    }

    private var isShownGuideChatPopView = false
    private val guideChatPopHandler: Handler = Handler(Looper.getMainLooper())

    private fun performShowGuideChatPopView(workDetailRepo: WorkDetailRepo) {
        // Rechecked because the user may have swiped away during the delay.
        if (mViewBinding.vpWorkDetail.currentItem != 0) return
        // Set before the checks, so the bubble is tried at most once per activity even when
        // needShow is false.
        isShownGuideChatPopView = true
        val jobIsRecruiting = WorkDetailProject.isRecruiting(workDetailRepo.project)
        val userOt = workDetailRepo.publish_user?.liveness != 3
        val isContact = workDetailRepo.my_info?.call_phone_num?.is_contact == 0
        // Shown only when the project is recruiting, publisher liveness is not 3 and is_contact is
        // 0; liveness 1 picks the online wording, any other value the active-today wording.
        val needShow = jobIsRecruiting && userOt && isContact
        if (needShow) {
            adjustGuideChatPopLayoutParams()
        }
        mViewBinding.shadowGuideChatPop.visibility = if (needShow) View.VISIBLE else View.GONE
        mViewBinding.tvGuideChatPop.text = if (workDetailRepo.publish_user?.liveness == 1) {
            "对方在线，正是开聊好时机！"
        } else {
            "对方今日活跃，正是开聊好时机！"
        }
        if (needShow) {
            // Auto-hide delay in seconds from the data store; a missing, non-string or empty value
            // falls back to "10", i.e. 10 000 ms.
            val delayTime = (DataStoreProxy.instance()
                .getValue("jgj_job_detail_popup_time_config", "10") as? String)?.ifEmpty { "10" }
                ?: "10"
            AppMarKEventUtil.initialize().showInfo("/recruit/info/detail", mViewBinding.tvGuideChatPop.text.toString())
            guideChatPopHandler.postDelayed({
                mViewBinding.shadowGuideChatPop.visibility = View.GONE
            }, (delayTime.toLong() * 1000))
        }
    }

    /**
     * Cancels the pending auto-hide and hides the bubble at once; called when the selected page
     * changes.
     */
    private fun hideGuideChatPopView() {
        removeGuideChatPopHandler()
        mViewBinding.shadowGuideChatPop.visibility = View.GONE
    }

    private fun removeGuideChatPopHandler() {
        // A null token clears every callback on this handler, which only ever holds the bubble's
        // auto-hide.
        guideChatPopHandler.removeCallbacksAndMessages(null)
    }

    private fun complain() {
        val mapData = MeerkatMap()
            .append("page", "/recruit/info/detail")
            .append("title", "投诉")//投诉
            .append("seat", 19)
            .append("block", "tabbar")
            .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
            .append("pid", mPid)
        Meerkat.onEventRealtime(
            "click_button", mapData
        )
        // Work type names joined with commas, or "" when there is no project or the list is null
        // or empty.
        val tab = mWorkProject?.let { p ->
            p.work_types
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString(",") { it.name }
                ?: ""
        } ?: ""

        // Opens the complaint page with is_contact_report defaulting to 0 and the city code from
        // the current page's config.
        CommonH5NavigationUtil.jumpToComplaintPage(mPid, 0, mWorkDetailRepo?.project?.is_contact_report ?: 0, tab, displayFragment.getWorkConfig().mProCityCode ?: "")
    }

    fun reportFuncButtonClick(title: String, seat: Int) {
        // Shared tracker for the operator buttons: fixed page and block, with the caller's title
        // and seat.
        MeerkatElder.onEvent("click_button") { map ->
            map.append("page", "/recruit/info/detail")
                .append("block", "operator")
                .append("title", title)
                .append("seat", seat)
        }
    }

    /**
     * Subclass hooks: the sideslip animation called from onPageSelected, and list exposure fired
     * once past the list threshold.
     */
    abstract fun loadSideslipAnim(isLeft: Boolean)
    abstract fun exposureList()
}
