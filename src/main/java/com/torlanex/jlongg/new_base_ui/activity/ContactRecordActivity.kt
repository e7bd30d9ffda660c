/*
 * Shows a user's contact history as three swipeable tabs: a ViewPager2 of fragments linked to a
 * TabLayout. onCreate inflates the binding, styles the system bars and calls initView, which reads
 * the intent extras before initFragments builds the pages and picks the starting tab. currentIndex
 * is shared by the setup code, the page callback and onStop, which saves it to preferences so the
 * next visit opens on the same tab. The selected tab is drawn with a bold custom TextView that is
 * removed again when the tab is unselected.
 */
package com.torlanex.jlongg.new_base_ui.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.hcs.uclient.utils.DensityUtils
import com.hcs.uclient.utils.SPUtils
import com.torlanex.jlongg.databinding.ActivityContactRecordBinding
import com.torlanex.jlongg.main.util.Constance
import com.torlanex.jlongg.new_base_ui.fragment.ContactRecordMeFragment
import com.torlanex.jlongg.new_base_ui.fragment.ContactRecordOtherFragment
import com.torlanex.jlongg.new_base_ui.viewmodel.ContactRecordViewModel
import com.torlanex.workimpl.ui.collection.fragment.MyBrowsedJobFragment
import com.torlanex.workimpl.ui.collection.fragment.MyBrowsedWorkerFragment
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.tools.ThemeUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.scaffold.textview.setTextBoldDefault
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.worki.aroute.WorkARouteNavigationUtil

@Route(path = WorkARouteNavigationUtil.PATH_CONTACT_RECORD)
class ContactRecordActivity : BasicActivity<ContactRecordViewModel>() {
    private lateinit var mViewBinding: ActivityContactRecordBinding

    /**
     * Titles are matched to mFragments by position, so this order must stay in step with the order
     * in initFragments and with the tag values checked in doOnTabSelected.
     */
    private val mTitles = arrayOf("谁联系过我", "我联系过的", "我查看过的")
    var mFragments: ArrayList<Fragment> = ArrayList()

    /**
     * Index of the page on screen: set during setup, updated by onPageSelected and written to
     * preferences in onStop.
     */
    private var currentIndex = 0
    private var screenWidth = 0f
    private var radio_width = 0f
    private var inputMethodManager: InputMethodManager? = null

    //是否有联系中通知,进入页面滚动到对应tab
    private var hasContactsRecord = false

    //默认是否进入我联系中
    private var isMineFragment = false

    //推送指定的tab位置,从1开始,0表示未指定
    private var fromPushIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  ViewBinding
        mViewBinding = ActivityContactRecordBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding.root)
        setStatusBar()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun createViewModel(): ContactRecordViewModel {
        return ViewModelProvider(this)[ContactRecordViewModel::class.java]
    }

    fun initView() {
        // Role code 1 gets the first title and any other value gets the second.
        mViewBinding?.titleLayout?.setNavbarTitleText(if (UserManager.getUserRole(1) == 1) "联系过的老板" else "联系过的牛人")
        AppMarKEventUtil.initialize().visitPage("/user/contact/history")
        mViewBinding?.titleLayout?.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            AppMarKEventUtil.initialize().clickButton("/user/contact/history", 0, "返回", "main", 3)
            finish()
        }

        // Must be assigned before any page change reaches hideSoftKeyboard, which dereferences it
        // with !!; the page callback is registered later in initFragments, so this order holds.
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        hasContactsRecord = intent.getBooleanExtra("hasContactsRecord", false)
        isMineFragment = intent.getBooleanExtra("isMineFragment", false)
        fromPushIndex = intent.getIntExtra("fromPushIndex", 0)
        // Runs last because it reads all three extras assigned just above.
        initFragments()
    }

    private fun initFragments() {
        // Pages are added in title order: the other-party list at 0, the user's own list at 1 and
        // the browsed list at 2.
        mFragments = ArrayList()
        val meFragment = ContactRecordMeFragment()
        val otherFragment = ContactRecordOtherFragment()
        val bundle = Bundle()
        bundle.putBoolean("isMineFragment", isMineFragment)
        // Only the page at index 1 receives the isMineFragment flag.
        meFragment.arguments = bundle
        mFragments.add(otherFragment)
        mFragments.add(meFragment)

        // Role 1 gets the browsed-jobs page and role 2 the browsed-workers page. Any other role
        // gets a blank Fragment, so the count stays at three and index 2 is always a valid tab.
        if (UserManager.getUserRole(1) == 1) {
            mFragments.add(MyBrowsedJobFragment())
        } else if (UserManager.getUserRole(1) == 2) {
            mFragments.add(MyBrowsedWorkerFragment())
        } else {
            mFragments.add(Fragment())
        }

        screenWidth = DensityUtils.getScreenWidth(this).toFloat()
        radio_width = screenWidth - DensityUtils.dp2px(this, 50f) * 2

        // With three pages, a limit of 2 keeps every page within reach of the current one, so none
        // is dropped while swiping.
        mViewBinding.viewPager.offscreenPageLimit = 2
        mViewBinding.viewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = mFragments.size

            // Returns the instances built above instead of new ones, so the arguments set on
            // meFragment reach the pager.
            override fun createFragment(position: Int): Fragment = mFragments[position]
        }// 确保ViewPager2适配器已经设置
        // 使用TabLayoutMediator绑定TabLayout和ViewPager2
        val mediator = TabLayoutMediator(
            mViewBinding.tabLayout,
            mViewBinding.viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                // 这里你可以根据position动态设置Tab的标题
                if (mTitles.size > position) {
                    tab.text = mTitles[position]
                    // The tag holds the position as an Int, which the when blocks below compare
                    // with 0, 1 and 2.
                    tab.setTag(position)
                }
            })
        // Creates the tabs from the adapter, so it has to come after the adapter is set.
        mediator.attach()
        mViewBinding.tabLayout.doOnTabSelected {
            when (it.tag) {
                0 -> AppMarKEventUtil.initialize().clickButton("/user/contact/history", 0, "谁联系过我", "main", 4)
                1 -> AppMarKEventUtil.initialize().clickButton("/user/contact/history", 0, "我联系的人", "main", 5)
            }
            //tab 进入
            when (it.tag) {
                2 -> MeerkatElder.onEvent("click_button") { }
            }
            // A tab that still has its custom view is already styled; unselect clears the view, so
            // the next selection rebuilds it.
            if (it.customView != null) {
                return@doOnTabSelected
            }
            setOnTabSelected(it)
        }
        mViewBinding.tabLayout.doOnTabUnselected {
            it.customView = null
        }

        //是否有联系中通知,进入页面滚动到对应tab
        currentIndex = if (hasContactsRecord) getHasRedRotIndex() else SPUtils.get(
            applicationContext, "last_visit_contact_record_page", 0, "jlongg"
        ) as Int

        // The starting page is the tab picked by getHasRedRotIndex when the notification flag is
        // set. Otherwise it is the saved page, default 0. Example: a saved 2 with no flag opens
        // the browsed tab.
        mViewBinding.viewPager.currentItem = currentIndex
        // Styles the starting tab directly instead of waiting for a selection event.
        setOnTabSelected(mViewBinding.tabLayout.getTabAt(currentIndex))
        // fromPushIndex is 1-based and 0 means no tab was given, so 3 becomes index 2. The pushed
        // tab replaces the starting one, both shown and saved by onStop.
        if (fromPushIndex > 0) {
            currentIndex = fromPushIndex - 1
            mViewBinding.viewPager.currentItem = currentIndex
        }
        // Registered only after the starting page is set, which is why currentIndex is assigned by
        // hand above.
        mViewBinding.viewPager.registerOnPageChangeCallback(onPageChangeListener)
    }

    /**
     * 当前角色是否有联系中通知的tab
     */
    private fun getHasRedRotIndex(): Int {
        // This call takes no argument, unlike the role checks in initFragments. Role 1 is treated
        // as a worker.
        val currentRole = UserManager.getUserRole()
        val isWorker = currentRole == 1
        var redRotTabIndex = 1
        val config = SetupConfigManager.getPublishRecruitmentConfig()
        val hasNewCallIn = config?.has_new_call_in == 1
        val hasNewCallOut = config?.has_new_call_out == 1

        // Both flags set: tab 1 for a worker, tab 0 otherwise. Only call-in: 0. Only call-out: 1.
        // Neither flag, or a null config: 0.
        redRotTabIndex = when {
            hasNewCallIn && hasNewCallOut -> if (isWorker) 1 else 0
            config?.has_new_call_in == 1 -> 0
            config?.has_new_call_out == 1 -> 1
            else -> 0
        }
        return redRotTabIndex
    }

    /**
     * Saves the page even when it came from a push index, so that page is reopened on the next
     * visit.
     */
    override fun onStop() {
        super.onStop()
        //缓存当前tab
        SPUtils.put(applicationContext, "last_visit_contact_record_page", currentIndex, "jlongg")
    }

    private val onPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Keeps currentIndex in step with swipes and tab taps, so onStop saves the page last
            // shown.
            currentIndex = position
            hideSoftKeyboard()
            mViewBinding.viewPager.setCurrentItem(currentIndex)
        }

    }

    fun hideSoftKeyboard() {
        // Does nothing when the window's soft input mode is STATE_HIDDEN or when no view has
        // focus.
        val softInputMode: Int = window.attributes.softInputMode
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null) {
                inputMethodManager!!.hideSoftInputFromWindow(
                    currentFocus?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
    }

    /**
     * @param showOnlyCall 只显示暂无数据
     */
    fun initDefaultLayout(
        tvDefault: TextView,
        tvLeft: TextView,
        tvRight: TextView,
        showOnlyCall: Boolean
    ) {
        // Only role 2 counts as boss. Every other role code, including unknown ones, gets the
        // job-seeker texts and actions. The click listeners below use the value read here.
        val isBoss = UserManager.getUserRole() == 2
        if (isBoss) {
            tvDefault.text =
                if (showOnlyCall) "暂无数据" else "30天内都没有联系记录哦\n快去发布岗位信息或主动联系求职者吧"
            tvLeft.text = "发布岗位"
            tvRight.text = "招牛人"
        } else {
            tvDefault.text =
                if (showOnlyCall) "暂无数据" else "30天内都没有联系记录哦\n快去完善简历或联系老板吧"
            tvLeft.text = "完善简历"
            tvRight.text = "联系老板"
        }
        // For a boss, this logs the click and starts the publish-recruitment flow with this page
        // as the event source; for anyone else, it opens the user card page.
        tvLeft.setOnClickListener {
            Tracker.onClick(it)
            if (isBoss) {
                AppMarKEventUtil.initialize().clickButton("/user/contact/history", 0, "发布招工", "main", 7)
                logE("===发布测试=======联系记录====")
                WorkPublishRecruitUtil.navigationPublishRecruitmentJudgeMyRecruitNew(29, eventSource = "/user/contact/history")
            } else
                CommonH5NavigationUtil.jumpToUserCard()
        }
        tvRight.setOnClickListener {
            Tracker.onClick(it)
            if (isBoss)
                CommonARouterNavigationUtils.openAppMainPageToFindWorker()
            else
                CommonARouterNavigationUtils.openAppMainPageToFindWork()
        }
    }

    /**
     * Replaces any existing custom view with a new single-line, 14sp, bold, theme-coloured
     * TextView showing the tab's title. With a null tab, the view is built but attached nowhere.
     */
    private fun setOnTabSelected(tab: TabLayout.Tab?) {
        tab?.customView = null
        val view = TextView(this)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        view.setTextColor(ThemeUtils.getThemeColor(this, com.torlanex.jlongg.R.attr.scaffold_theme_dark_2_color))
        view.text = tab?.text
        view.maxLines = 1

        view.setTextBoldDefault()
        tab?.customView = view
    }

    /**
     * Sets white status and navigation bars with dark icons so they stay readable.
     */
    private fun setStatusBar() {
        ImmersionBar.with(this)
            .statusBarColor(Constance.STATUS_BAR_BG_COLOR_CUSTOM_white)
            .statusBarDarkFont(true)
            .navigationBarColor(Constance.STATUS_BAR_BG_COLOR_CUSTOM_white)
            .navigationBarDarkIcon(true)
            .init()
    }
}
