/*
 * Shows an enterprise zone page with two tabs, a recruitment fragment and a worker fragment, in a
 * ViewPager2 under a collapsing toolbar. onCreate reads the intent extras into specialId,
 * tabPosition and mCaller, then asks the view model for the zone config. The overridden
 * subscribeData observes that config twice: a first-load LiveData builds the tabs, and a refresh
 * LiveData, triggered through the data bus, swaps in fresh fragments. If special_status is not 1,
 * both show a closed notice instead. The selected tab drives the top picture, the bottom buttons
 * and the click marks, and mCaller decides where back navigation lands.
 */
package com.torlanex.workimpl.ui.enterprise.home

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.widget.JgjCollapsingToolbarLayout
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityEnterpriseZoneHomeBinding

/**
 * 企业专区首页
 */
class EnterpriseZoneHomeActivity : BasicActivity<EnterpriseZoneHomeViewModel>() {
    /**
     * Set in onCreate before anything else reads it, and used again later by the observers and
     * listeners.
     */
    private lateinit var mViewBinding: WorkActivityEnterpriseZoneHomeBinding

    /**
     * Built on first use on the main thread. The refresh path reuses this same instance and only
     * replaces its fragment list.
     */
    private val viewPager2Adapter by lazy(LazyThreadSafetyMode.NONE) {
        EnterpriseZoneHomeTabFragmentAdapter(this)
    }

    /**
     * Replaced in initData. getLongExtra gives 0 when the extra is missing.
     */
    private var specialId: Long? = 0
    /**
     * WORK maps to tab 0. Any other value maps to tab 1 in initTabLayout.
     */
    private var tabPosition = WORK
    /**
     * Left empty when no caller extra is given, and then onBackPressed does nothing beyond the
     * default.
     */
    private var mCaller = ""

    /**拖动*/
    private var isScrollStateDrag:Boolean? = null

    companion object {
        /**
         * Accepted values for ARG_CALLER, compared in onBackPressed and initTabLayout.
         */
        const val VALUE_CALLER_FIND_WORK = "value_caller_find_work"
        const val VALUE_CALLER_FIND_WORKER = "value_caller_find_worker"
        const val VALUE_CALLER_SEARCH_WORK = "value_caller_search_work"

        const val ARG_CALLER = "arg_caller"  //从哪儿发起,选值范围如上

        /**
         * Accepted values for the tab_position extra.
         */
        const val WORK = "work"
        const val WORKER = "worker"
    }

    override fun createViewModel(): EnterpriseZoneHomeViewModel {
        return ViewModelProvider(this).get(EnterpriseZoneHomeViewModel::class.java)
    }

    /**
     * Returns false. The status bar is set up here through ImmersionBar instead.
     */
    override fun configDefaultStatusBarColor(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initStatusBar uses toolBar, and initData must run before
        // initView.
        mViewBinding = WorkActivityEnterpriseZoneHomeBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initStatusBar()
        initData()
        initView()
    }

    /**
     * 对状态栏和底部导航栏初始设置
     */
    private fun initStatusBar() {
        setStatusBar(false)
        ImmersionBar.setTitleBar(this, mViewBinding.toolBar)
    }

    /**
     * 设置状态栏
     */
    private fun setStatusBar(isDarkFont: Boolean) {
        // Called with false at start, for light icons over the top picture, and with true once the
        // collapsed scrim shows.
        ImmersionBar.with(this)
            .statusBarDarkFont(isDarkFont)
            .navigationBarColor(R.color.scaffold_fg_light_1)
            .autoDarkModeEnable(true, 0.2f)
            .init()
    }

    override fun subscribeData() {
        super.subscribeData()

        // First-load result. special_status 1 means the zone is open and the tabs are built. Null
        // or any other status shows the closed notice and the default background. The page visit
        // is recorded in both cases.
        mViewModel.mInitLayoutLiveData.observe(this){ enterpriseSpecialConfig ->
            if (enterpriseSpecialConfig != null && enterpriseSpecialConfig.special_status == 1){
                initTabLayout()
            }else{
                //关闭
                mViewBinding.tvEnterpriseSpecialClose.isVisible = true
                mViewBinding.ivTopPicture.setImageDrawable(ThemeUtils.getDrawable(this,R.drawable.work_icon_enterprise_special_bg))
            }

            AppMarKEventUtil.initialize().visitPage("/enterprise/area",mViewModel.mSpecialId ?: 0L,mViewModel.markForwardPage,false)
        }

        // Asks for the config again with a true flag when the data bus signals a refresh of this
        // page.
        WorkDataBusManager.observeRefreshEnterpriseSpecialHome(this){
            mViewModel.getEnterpriseSpecialConfigInfo(specialId,true)
        }

        mViewModel.mRefreshLayoutLiveData.observe(this){ enterpriseSpecialConfig ->
            val pagePosition = enterpriseSpecialConfig != null && enterpriseSpecialConfig.special_status == 1

            if (pagePosition){
                mViewBinding.tvEnterpriseSpecialClose.isVisible = false
                // If the first load found the zone closed, no adapter was ever attached, so the
                // tabs are built from scratch here.
                if (mViewBinding.viewPager.adapter == null){
                    initTabLayout()
                    return@observe
                }
                // The current page is saved before new fragments replace the old ones, then
                // restored. For example, on tab 1 the list is reset, item 1 is selected again, and
                // the buttons are recomputed.
                val currentItem = mViewBinding.viewPager.currentItem
                val list = mutableListOf<Fragment>().apply {
                    add(EnterpriseZoneRecruitmentFragment())
                    add(EnterpriseZoneWorkerFragment())
                }
                viewPager2Adapter.setDataList(list)
                mViewBinding.viewPager.setCurrentItem(currentItem)
                // Called directly so the bottom buttons reflect the new config even when the page
                // index stays the same.
                dealBottomBtn(currentItem)
            }else{
                //关闭
                mViewBinding.tvEnterpriseSpecialClose.isVisible = true
                mViewBinding.ivTopPicture.setImageDrawable(ThemeUtils.getDrawable(this,R.drawable.work_icon_enterprise_special_bg))
            }
        }
    }

    private fun initData(){
        specialId = intent.getLongExtra("special_id", 0)
        // A missing or empty value falls back to WORK below.
        tabPosition = intent.getStringExtra("tab_position") ?: ""
        mCaller = intent.getStringExtra(ARG_CALLER) ?: ""

        if (TextUtils.isEmpty(tabPosition)){
            tabPosition = WORK
        }

        mViewModel.setSpecialId(specialId)
        mViewModel.getEnterpriseSpecialConfigInfo(specialId)
    }

    private fun initView(){
        initBackView()
        initCollapsingView()
        initOnClickListener()
    }

    /**
     * 设置返回按钮的位置
     */
    private fun initBackView(){
        // Moves the back button down by the status bar height. If the params are null, no margin
        // is set.
        val layoutParams = mViewBinding.ivBack.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.topMargin = ImmersionBar.getStatusBarHeight(this)
        mViewBinding.ivBack.layoutParams = layoutParams
    }

    private fun initCollapsingView(){
        // When the scrim shows, the status bar font turns dark, the back icon turns dark and the
        // tabs are centered. When it hides, the font turns light, the icon turns white and the
        // tabs align to the start.
        mViewBinding.collapsing.setOnScrimsListener(object :
            JgjCollapsingToolbarLayout.OnScrimsListener {
            override fun onScrimsStateChange(
                layout: JgjCollapsingToolbarLayout,
                shown: Boolean
            ) {
                setStatusBar(shown)
                mViewBinding.ivBack.setImageResource(if (shown) R.drawable.scaffold_vector_navbar_back_dark2 else R.drawable.scaffold_vector_navbar_back_white)

                setTabLayoutLayoutParams(shown)
            }
        })
    }

    private fun setTabLayoutLayoutParams(shown: Boolean){
        // Only the gravity inside the LinearLayout parent changes. Reassigning the params applies
        // it.
        val layoutParams = mViewBinding.tabLayoutContent.layoutParams as LinearLayout.LayoutParams?
        if (shown){
            layoutParams?.gravity = Gravity.CENTER
        }else{
            layoutParams?.gravity = Gravity.START
        }

        mViewBinding.tabLayoutContent.layoutParams = layoutParams
    }

    private fun initTabLayout(){
        // Indexed by positions 0 and 1 in the mediator below, so it must hold at least two titles.
        val tabList = mViewModel.getTabList()

        // Fixed order: 0 is recruitment and 1 is workers. loadTopPicture, dealBottomBtn, clickType
        // and the publish page number all rely on this order.
        val list = ArrayList<Fragment>()
        list.add(EnterpriseZoneRecruitmentFragment())
        list.add(EnterpriseZoneWorkerFragment())
        viewPager2Adapter.setDataList(list)
        mViewBinding.viewPager.adapter = viewPager2Adapter


        // Attached after the adapter is set, because TabLayoutMediator needs the ViewPager2
        // adapter to be present.
        TabLayoutMediator(mViewBinding.tabLayoutContent, mViewBinding.viewPager) { tab, position ->
            tab.text = tabList[position]
        }.attach()

        //标签埋点
        mViewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                //1 表示 SCROLL_STATE_DRAGGING，用户正在拖动
                if (state == 1){
                    isScrollStateDrag = true
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                loadTopPicture(position)
                dealBottomBtn(position)
                // Swipes set the drag flag, so the selection they cause is skipped and the flag
                // cleared. Other selections, such as tab taps, are marked with 2 for tab 0 and 3
                // for tab 1.
                if (false == isScrollStateDrag){
                    val clickType = if (position == 0){
                        2
                    }else{
                        3
                    }

                    val tabTitle = mViewModel.getTabTitleForMark(position)
                    mViewModel.clickMark(clickType,tabTitle)
                }else{
                    isScrollStateDrag = false
                }
            }
        })

        // The selected tab gets the bold 18dp TextView. A tab that already has one is left alone,
        // and unselecting a tab drops it back to the default view.
        mViewBinding.tabLayoutContent.doOnTabSelected {
            if (it.customView != null) {
                return@doOnTabSelected
            }

            setOnTabSelected(it)
        }
        mViewBinding.tabLayoutContent.doOnTabUnselected {
            it.customView = null
        }

        // Example: tab_position "worker" with caller VALUE_CALLER_FIND_WORKER and a config whose
        // company_verified is false gives position 0 and resets tabPosition to WORK. If the config
        // is null, position stays 1.
        var position = if (TextUtils.equals(tabPosition, WORK)) 0 else 1
        //计算详细位置
        if (TextUtils.equals(tabPosition,WORKER) && TextUtils.equals(mCaller,VALUE_CALLER_FIND_WORKER)){
            val config = mViewModel.mEnterpriseSpecialConfig
            if (config != null && !config.company_verified){
                tabPosition = WORK
                position = 0
            }
        }
        // Styles the starting tab and sets up its buttons directly, then moves the pager to it.
        setOnTabSelected(mViewBinding.tabLayoutContent.getTabAt(position))
        dealBottomBtn(position)
        mViewBinding.viewPager.currentItem = position
    }

    private fun initOnClickListener(){
        //返回
        mViewBinding.ivBack.setOnClickListener {
            // Each click mark pairs a numeric code with a label: 1 for back, 8 for manage, 9 for
            // publish, 12 for the bottom publish.
            mViewModel.clickMark(1,"返回")
            onBackPressed()
        }

        //管理招工
        mViewBinding.tvManageRecruitment.setOnClickListener {
            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
            mViewModel.clickMark(8,"管理招工")
        }

        //发布招工
        mViewBinding.tvRecruitment.setOnClickListener {
            mViewModel.clickMark(9,"发布招工")
            // Tab 0 gives page number 14 and tab 1 gives 16. The bottom publish button uses 15.
            val pageNum = if (mViewBinding.tabLayoutContent.selectedTabPosition == 0) 14 else 16
            // specialId is narrowed from Long to Int, and null becomes 0.
            WorkARouteNavigationUtil.navigationEnterPriseRecruit(isEnterPriseType = 1, specialId = specialId?.toInt() ?: 0, pageNumber = pageNum)
        }

        //底部按钮发布岗位
        mViewBinding.tvPublishBottom.setOnClickListener {
            mViewModel.clickMark(12,"工人名片-引导发布岗位（下方）")
            WorkARouteNavigationUtil.navigationEnterPriseRecruit(isEnterPriseType = 1, specialId = specialId?.toInt() ?: 0, pageNumber = 15)
        }
    }

    private fun setOnTabSelected(tab: TabLayout.Tab?){
        // A new TextView is created on every call and replaces any custom view the tab already
        // had.
        val mTabTextView = TextView(this)
        mTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,18.0f)
        mTabTextView.setTextColor(
            ThemeUtils.getThemeColor(
            this,
            com.jz.scaffold.R.attr.scaffold_theme_dark_2_color
        ))
        mTabTextView.text = tab?.text
        mTabTextView.maxLines = 1
        mTabTextView.setTextBoldDefault()

        tab?.customView = mTabTextView
    }

    /**
     * 加载顶部图片
     * @param position 第几个tab，0：招工，1：找工人
     */
    private fun loadTopPicture(position:Int){
        // Tab 0 uses project_img and other tabs use worker_img. A null or empty URL keeps the
        // current picture, and a failed load falls back to the default background.
        val topPicture = if (position == 0) mViewModel.mEnterpriseSpecialConfig?.project_img else mViewModel.mEnterpriseSpecialConfig?.worker_img
        if (topPicture.isNullOrEmpty()){
            return
        }

        val options = ImageLoaderOption().apply {
            resFail = R.drawable.work_icon_enterprise_special_bg
        }
        ImageLoaderProxy.instance().loadInto(HandleLoadImageUtils.getLoadUrl(topPicture),mViewBinding.ivTopPicture,options)
    }
    /**
     * 处理底部按钮显示效果
     */
    private fun dealBottomBtn(position: Int){
        // Both bottom areas are hidden first, and nothing shows unless company_verified is true.
        // On tab 0, publish always shows and manage shows only with publish_position or
        // company_vip. On tab 1, vague_status shows the worker bar; otherwise both buttons show.
        if (position == 0){
            //招工
            mViewBinding.llBottomWorkerTab.isVisible = false
            mViewBinding.llBottomBtn.isVisible = false
            val config = mViewModel.mEnterpriseSpecialConfig
            if (config != null && config.company_verified){
                mViewBinding.llBottomBtn.isVisible = true
                mViewBinding.tvRecruitment.isVisible = true

                //需要权限判断是否展示管理招工按钮
                val config2 = mViewModel.mEnterpriseSpecialConfig
                if ((config2 != null && config2.publish_position) || (config2 != null && config2.company_vip)){
                    mViewBinding.tvManageRecruitment.isVisible = true
                }else{
                    mViewBinding.tvManageRecruitment.isVisible = false
                }
            }
        }else{
            //工人
            mViewBinding.llBottomBtn.isVisible = false
            mViewBinding.llBottomWorkerTab.isVisible = false

            val config = mViewModel.mEnterpriseSpecialConfig
            if (config != null && config.company_verified){
                val config2 = mViewModel.mEnterpriseSpecialConfig
                if (config2 != null && config2.vague_status){
                    mViewBinding.llBottomWorkerTab.isVisible = true
                }else{
                    mViewBinding.llBottomBtn.isVisible = true
                    mViewBinding.tvManageRecruitment.isVisible = true
                    mViewBinding.tvRecruitment.isVisible = true
                }
            }

        }
    }

    override fun onBackPressed() {
        // The default back runs first, then the main page opens on find-work or find-worker
        // according to mCaller. Other callers get only the default.
        super.onBackPressed()

        when(mCaller){
            VALUE_CALLER_FIND_WORK , VALUE_CALLER_SEARCH_WORK -> {
                //返回到找活干
                CommonARouterNavigationUtils.openAppMainPageToFindWork()
            }
            VALUE_CALLER_FIND_WORKER -> {
                //返回到找工人
                CommonARouterNavigationUtils.openAppMainPageToFindWorker()
            }
        }
    }
}
