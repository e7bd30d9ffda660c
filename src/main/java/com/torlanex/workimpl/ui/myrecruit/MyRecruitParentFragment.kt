/*
 * Hosts a five-page pager of MyRecruitFragment lists, one per status code, in the order 0, 1, 7,
 * 3, 4, with tab titles taken from mTitles by position. It also wires two publish buttons that sit
 * behind login and a blocking dialog. initFragments builds the pages and adapter, and anchorStatus
 * and the switch methods move currentItem by matching a page's status. Login and logout bus events
 * switch between the data view and the empty view, and login also rebuilds the pages. Resume,
 * unhide and wait-publish events refresh only the visible page through refreshTab.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanex.workimpl.bean.publishrecruit.TransmitMyRecruitmentInfo
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.postDelay
import com.jz.common.utils.BlockUtils
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentMyRecruitParentBinding
import okhttp3.internal.toLongOrDefault

/**
 * 我招的人-Tab父fragment
 */
class MyRecruitParentFragment : BasicFragment<MyRecruitActivityViewModel>() {
    /**
     * 标题 0 全部 1 正在招 2 待发布 3 未通过 4 已关闭
     */
    private val mTitles = arrayOf("全部", "正在招", "待发布", "未通过", "已关闭")
    /**
     * Replaced by a new adapter on every initFragments call, for example after login.
     */
    private var mAdapter: androidx.viewpager2.adapter.FragmentStateAdapter? = null
    /**
     * Index equals tab position, so this list must stay the same length as mTitles for the
     * mediator and markEvent.
     */
    val fragments = ArrayList<MyRecruitFragment>()

    /**
     * Lets the first onResume after creation pass without switching or refreshing, since the pages
     * load on their own then.
     */
    private var isFirstResume = true
    /**
     * One-way latch; once it is true, switchToAllTab does nothing for the rest of this fragment's
     * life.
     */
    private var firstSwitchToAll: Boolean = false

    override fun createViewModel(): MyRecruitActivityViewModel {
        return ViewModelProvider(this)[MyRecruitActivityViewModel::class.java]
    }

    private lateinit var mViewBinding: WorkFragmentMyRecruitParentBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's own layoutInflater and no parent, not the container that is
        // passed in.
        mViewBinding = WorkFragmentMyRecruitParentBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Always shows the BlockUtils dialog first; jumpPublishPage, run from its callback, checks
        // login itself.
        mViewBinding.btPublishRecruitmentCenter.setOnClickListener { _ ->
            BlockUtils.blockForDaltaToBySceneWithDialog(requireContext(), scene = 1, lifecycleScope, "因业务调整,本服务将\u8FD1期关闭，请您前往效果更好的「鱼泡直聘」。", "Rturn_daltatoB", "发布岗位") {
                jumpPublishPage()
            }
        }
        // Checks login before the dialog, so a logged-out user goes straight to the login screen.
        mViewBinding.btnPublish.setOnClickListener {
            if (!UserManager.isLogin()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.startLoginActivity()
            } else {
                BlockUtils.blockForDaltaToBySceneWithDialog(requireContext(), scene = 1, lifecycleScope, "因业务调整,本服务将\u8FD1期关闭，请您前往效果更好的「鱼泡直聘」。", "Rturn_daltatoB", "发布新岗位") {
                    jumpPublishPage()
                }
            }
        }
        // Must run before the delayed anchorStatus so that fragments is already filled when it
        // searches.
        initViwPager()

        // A missing anchor_status gives -1, which matches no page and leaves the tab unchanged. At
        // 240 ms this runs after initFragments' 200 ms default to page 1, so a passed anchor wins.
        postDelay(240) {
            anchorStatus(arguments?.getInt("anchor_status", -1))
        }
    }

    override fun onResume() {
        super.onResume()
        // The switch and refresh only happen when this fragment is embedded outside
        // MyRecruitActivity.
        if (activity !is MyRecruitActivity) {
            if (isFirstResume.not()) {
                // An empty view on return sends the user to All, but only the first time because
                // of the latch.
                if (mViewBinding.llEmptyStatus.visibility == View.VISIBLE) {
                    switchToAllTab()
                }
                refreshTab()
            }
        }
        isFirstResume = false
    }

    override fun subscribeData() {
        super.subscribeData()
        // Rebuilds all pages and the adapter for the new account, then shows the All page.
        CommonDataBusManager.observeNotifyLoginSuccessDataBus(this) {
            showDataView(true)
            mViewModel?.setShowVipTipsView(null)
            initFragments()
            mViewBinding.vpRecruit.setCurrentItem(0)
        }
        // Only hides the data and clears the VIP tips; the existing pages are kept.
        CommonDataBusManager.observeNotifyLoginOutDataBus {
            showDataView(false)
            mViewModel?.setShowVipTipsView(null)
        }
        // 获取岗位详情，用于置顶
        mViewModel.mWorkInfoLiveData.observe(this) {
            // Continues only for stick_status 0, 4 or 5. Status 2 or 4 shows a toast, while status
            // 0, 1, 3, 5 or 6 opens the sticky page, whose third argument is true only for 0, 5 or
            // 6. For example, status 3 opens it with false, and any other status does nothing.
            if (it != null && it.project != null && it.project!!.stick_status in listOf(0, 4, 5)) {
                when {
                    it.project!!.status in listOf(2, 4) -> {
                        context?.showShortToast("岗位信息暂未审核通过，通过后才可置顶", 0)
                    }
                    it.project!!.status in listOf(0, 1, 3, 5, 6) -> {
                        navigationStickPage(it.project!!.pid, 3, it.project!!.status in listOf(0, 5, 6))
                    }
                }
            }
        }

        // A 200 ms delay comes before moving to the wait-publish page and reloading it.
        WorkDataBusManager.observeGenerateWaitPublish(this) {
            mViewBinding.root.postDelayed({
                switchToWaitPublishTab()
                refreshTab()
            },200)
        }
    }

    private fun initViwPager() {
        initFragments()
        // Titles are looked up by pager position, so every page index must exist in mTitles.
        TabLayoutMediator(mViewBinding.tabs, mViewBinding.vpRecruit) { tab, position ->
            tab.text = mTitles[position]
        }.attach()
        // Records the All tab once at setup; tab changes do not call this.
        markEvent(0)
    }



    /**
     * 切换到全部tab，只执行一次
     */
    fun switchToAllTab() {
        if (firstSwitchToAll) {
            return
        }
        firstSwitchToAll = true
        mViewBinding.vpRecruit.setCurrentItem(0)
    }

    /**
     * Finds the page with status 7, which is index 2 in the current order, and falls back to page
     * 0 if there is none.
     */
    private fun switchToWaitPublishTab() {
        var index = 0
        for (i in 0 until fragments.size) {
            if (fragments[i].status == 7) {
                index = i
                break
            }
        }
        mViewBinding.vpRecruit.setCurrentItem(index)
    }

    /**
     * 刷新当前页面
     */
    fun refreshTab() {
        // Guards against currentItem being past the list, and isAdded skips a page that is not
        // attached yet.
        if (fragments.size > mViewBinding.vpRecruit.currentItem) {
            if (fragments[mViewBinding.vpRecruit.currentItem].isAdded) {
                fragments[mViewBinding.vpRecruit.currentItem].autoRefresh()
            }
        }
    }

    /**
     * Only type 2 is handled, and only when the sticky and job statuses allow sticking. Setting
     * new_sticky_status to 1 on this object stops the same info from showing the dialog again.
     */
    fun onNewIntent(info: TransmitMyRecruitmentInfo?) {
        if (info != null && context != null) {
            when {
                info.type == 2 -> {
                    if (info.new_sticky_status in listOf(0, 4, 5) && info.status in listOf(0, 1, 3, 5, 6)) {
                        info.new_sticky_status = 1
                        SimpleActionDialog.Builder(requireContext())
                                .setTitle("修改成功")
                                .setContent("修改岗位现在无法提升排名，置顶岗位信息，可让更多求职者联系你！")
                                .setPositiveButtonText("去置顶")
                                .setOnPositiveClickListener { env, view ->
                                    env.dismiss()
                                    // The dialog is dismissed before branching on which view was
                                    // tapped, the close icon or the positive button.
                                    if (view.id == R.id.ib_close) {
                                        //关闭
                                        AppMarKEventUtil.initialize().apply {
                                            clickButton("/user/recruit/info", "引导置顶弹窗_关闭", 15, "popup")
                                        }
                                    } else if (view.id == R.id.bt_positive) {
                                        //去置顶
                                        AppMarKEventUtil.initialize().apply {
                                            clickButton("/user/recruit/info", "引导置顶弹窗_去置顶", 16, "popup")
                                        }
                                        // Starts the detail request whose result reaches the
                                        // mWorkInfoLiveData observer; a missing or non-numeric id
                                        // such as "abc" becomes 0.
                                        mViewModel.getJobDetailInfo(info.id?.toLongOrDefault(0) ?: 0)
                                    }
                                }.build().show()
                        AppMarKEventUtil.initialize().apply {
                            // Records the dialog as shown, whatever the user taps afterwards.
                            showModal("/user/recruit/info", "修改岗位信息成功")
                        }
                    }
                }
            }
        }
    }

    /**
     * Becoming visible again reloads the current page.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshTab()
        }
    }

    /**
     * Position 0 maps to id 23 and positions 1 to 4 map to 24 to 27; the title is read as
     * mTitles[position].
     */
    private fun markEvent(position: Int) {
        // 埋点按钮id
        val markShortName = when (position) {
            1 -> 24
            2 -> 25
            3 -> 26
            4 -> 27
            else -> 23
        }
        markEventClickButton("/user/recruit/info", 0, mTitles[position], "main", markShortName)
    }

    /**
     * 初始化fragment
     */
    private fun initFragments() {
        // Tells each page whether it is hosted by MyRecruitActivity.
        fun fMyRecruitFragment(status: Int): MyRecruitFragment {
            return MyRecruitFragment.getInstance(status, activity is MyRecruitActivity)
        }
        fragments.clear()
        fragments.add(fMyRecruitFragment(0))
        fragments.add(fMyRecruitFragment(1))
        fragments.add(fMyRecruitFragment(7))
        fragments.add(fMyRecruitFragment(3))
        fragments.add(fMyRecruitFragment(4))

        // A limit of 5 keeps all five pages alive and attached, so refreshTab can reach any of
        // them.
        mViewBinding.vpRecruit.offscreenPageLimit = 5
        mAdapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]

            // Identity-based ids mean that rebuilt fragment instances get new ids. containsItem
            // then rejects the old ones, so the adapter drops stale pages.
            override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

            override fun containsItem(itemId: Long): Boolean = fragments.any { System.identityHashCode(it).toLong() == itemId }
        }
        //设置适配器
        mViewBinding.vpRecruit.adapter = mAdapter
        // Defaults to page 1 only when arguments exist without anchor_status; with no arguments
        // the pager stays on 0. Outside the activity the switch is posted 200 ms later.
        val bundle = arguments
        if (bundle != null) {
            val status = bundle.getInt("anchor_status",-1)
            if (status == -1) {
                //未传定位状态时默认显示正在招
                if (activity is MyRecruitActivity) {
                    mViewBinding.vpRecruit.currentItem = 1
                } else {
                    mViewBinding.vpRecruit.postDelayed({mViewBinding.vpRecruit.currentItem = 1},200)
                }
            }
        }
    }

    //跳转招工页面
    private fun jumpPublishPage() {
        // Checked again here because the first button's dialog path does not check login before
        // this runs.
        if (!UserManager.isLogin()) {
            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.startLoginActivity()
        } else {
            context?.apply { logE("===发布测试=======招工人空布局====")
                WorkPublishRecruitUtil.navigationPublishRecruitmentJudgeMyRecruitNew(scene = 8,eventSource = "/user/recruit/info") }

        }
    }

    /**
     * Notifies the parent only when it is a RecruitManagerFragment; the view toggle is skipped if
     * the binding is not inflated yet.
     */
    fun showDataView(hasData: Boolean) {
        ((parentFragment as? RecruitManagerFragment))?.showHeader(hasData)
        if (::mViewBinding.isInitialized) {
            mViewBinding.rlData.visibility = if (hasData) View.VISIBLE else View.GONE
            mViewBinding.llEmptyStatus.visibility = if (hasData) View.GONE else View.VISIBLE
        }
    }

    fun anchorStatus(status: Int?) {
        // Gives -1 for a null or unmatched status; for example, 7 gives 2 and 4 gives 4.
        val tmpIndex = fragments.indexOfFirst {
            status != null && it.status == status
        }
        if (tmpIndex >= 0 && tmpIndex < fragments.size) {
            if (::mViewBinding.isInitialized) {
                mViewBinding.vpRecruit.currentItem = tmpIndex
            }
        }
    }
}
