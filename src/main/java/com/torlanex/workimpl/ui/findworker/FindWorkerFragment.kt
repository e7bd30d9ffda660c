/*
 * Shows the find-worker screen by swapping between two child fragments: one for when the user's
 * recruitment list has projects and one for when it is empty or missing. The view model's
 * mMyRecruitList LiveData drives addStatusFragment, which picks the child, reuses or rebuilds it
 * and sets the top background. The list is fetched once when the view is created, and again on
 * later resumes or unhides and after login. Data-bus observers reset state on login and logout,
 * show queued dialogs and cache filter parameters that getFindWorkerInfoForRecord sends to the
 * worker list repository.
 */
package com.torlanex.workimpl.ui.findworker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.workerlist.LookAndContactWorkerBean
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.util.workerlist.FindWorkerDialogQueueUtil
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.dialogqueue.QueueData
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentHomeFindWorkerBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.launch

class FindWorkerFragment : BasicFragment<FindWorkerV2ViewModel>() {
    //空内容
    private val EMPTY_TAG = "emptyTag"

    //有找人内容
    private val DATA_TAG = "dataTag"

    //当前的tag
    private var currentTag = ""

    //外层有职位数据的fragment
    private var dataFragment: FindWorkerDataFragment? = null

    //外层无职位数据的fragment
    private var emptyFragment: FindWorkerEmptyFragment? = null

    //是否重新加载过
    private var isReLoad = false

    //当前首页埋点
    private var isMarkVisit = true

    /**
     * Cached from the filter-term bus and passed to getFindWorkerList, along with mCityCode,
     * mUserTypeCode and mShowPid.
     */
    private var mWorkTypeCode: String? = null

    private var mCityCode: String? = null

    private var mLookAndContactWorkerNumTriple: Triple<Int, LookAndContactWorkerBean, PublishRecruitInitializationBean>? =
        null

    // 该得tab对应的pid
    private var mShowPid = 0

    /**
     * Set from the filter-term bus, falling back to 0 when the bus value is null.
     */
    private var mUserTypeCode = 0

    // 当前选中的tab下标
    private var tabPosition = -1

    /**
     * Set true on resume and to the hidden flag on hide changes; the recruit-list observer uses a
     * false value to post a refresh for the selected tab once, then sets it back to true.
     */
    private var isOnResume = true

    // 缓存的职位列表数据
    private var jobList: List<MyRecruitItemBean>? = null

    // 标记是否是从登录/注销回调刷新页面数据的
    private var mEmptyRefresh = false

    /**
     * Assigned in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var mViewBinding: WorkFragmentHomeFindWorkerBinding

    override fun createViewModel(): FindWorkerV2ViewModel {
        return ViewModelProvider(this).get(FindWorkerV2ViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = WorkFragmentHomeFindWorkerBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBar()
        //初始化fragment
        addStatusFragment(EMPTY_TAG, null)
        //延时2000执行页面埋点
        mViewBinding.containerFragment.postDelayed({
            // The visit is recorded at most once, because visitPage clears isMarkVisit only when
            // the page is actually showing.
            if (isMarkVisit) {
                visitPage()
            }
        }, 2000)
        mViewModel.getGuidePerfectConfig()
        // Starts the first list fetch; the result arrives through mMyRecruitList and decides which
        // child fragment is shown.
        mViewModel.getPublishRecruit(true)
    }

    override fun onResume() {
        super.onResume()
        isOnResume = true
        // isReLoad is still false on the first resume after onViewCreated, so that resume does not
        // repeat the fetch; from then on each resume while visible refetches.
        if (isReLoad && !isHidden) {
            mViewModel.getPublishRecruit()
        }
        isReLoad = true
        // Resumes the queued dialogs each time the page comes back.
        FindWorkerDialogQueueUtil.getInstance().startDialogQueue()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //如果父类fragment隐藏了，子类fragment不能感知，所以需要通知子类父类的hidden状态
        if (currentTag == DATA_TAG) {
            dataFragment?.onParentFragmentHidden(hidden)
        }
        if (currentTag == EMPTY_TAG) {
            emptyFragment?.onParentFragmentHidden(hidden)
        }
        // A hidden page stores true here, which the observer treats as needing no per-tab refresh;
        // a shown page stores false.
        isOnResume = hidden
        if (!hidden) {
            setStatusBar()
            // 已过一次生命周期
            if (isReLoad) {
                mViewModel.getPublishRecruit()
            }
            FindWorkerDialogQueueUtil.getInstance().startDialogQueue()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun subscribeData() {
        super.subscribeData()
        // 注册登录成功的监听
        CommonDataBusManager.observeNotifyLoginSuccessDataBus(this@FindWorkerFragment) {
            // 监听登录成功
            // 重置登录/注销标记
            mEmptyRefresh = true
            // Cleared so that the next onResume does not refetch on top of the fetch started just
            // below.
            isReLoad = false
            // 设置空fragment游客按钮
            emptyFragment?.isCheckDialogQueue = 2
            // 清空存在的弹框
            WorkerTipsBannerUtil.getInstance().clearStreamerQueue()
            // 重新加载数据

            mViewModel.getPublishRecruit(true)
        }
        // 注册退出登录的监听
        CommonDataBusManager.observeNotifyLoginOutDataBus {
            // 监听登录退出
            // 重置登录/注销标记
            mEmptyRefresh = true
            // Clearing the tag and dropping the data fragment means the next non-empty result
            // builds a new data fragment with fresh arguments.
            currentTag = ""
            dataFragment = null
            // 设置空fragment游客按钮
            emptyFragment?.isCheckDialogQueue = 2
            // 清空存在的弹框
            FindWorkerDialogQueueUtil.getInstance().clearQueue()
            WorkerTipsBannerUtil.getInstance().clearStreamerQueue()
        }
        WorkDataBusManager.observeFindWorkerDialogQueueDataBus(this) {
            // Queued dialogs are shown only while this page is visible.
            if (!isHidden) {
                showDialog(it)
            }
        }
        mViewModel.mMyRecruitList.observe(this@FindWorkerFragment) {
            var isEqual = false

            if (it != null && !it.project_list.isNullOrEmpty()) {
                lifecycleScope.launch {
                    syncJobTabs(this@FindWorkerFragment, it)
                }
                if (!jobList.isNullOrEmpty()) {
                    // Compares pids in order; for example, cached pids 5,7 against new pids 5,7
                    // gives true and the fragment is kept, while new pids 5,8 gives false, so the
                    // data fragment is rebuilt.
                    isEqual = isEqualJobs(jobList!!, it.project_list!!)
                }
                // 判断是否是相同的
                if (!isEqual) {
                    dataFragment = null
                }
                addStatusFragment(DATA_TAG, it)
                // tabPosition is -1 when no tab is selected, so both bounds are checked before
                // indexing.
                if (isEqual && !isOnResume && it.project_list!!.size > tabPosition && tabPosition >= 0) {
                    isOnResume = true
                    WorkDataBusManager.postRefreshItemChangeHidden(it.project_list!![tabPosition].pid)
                }
                // Cached only for non-empty results; the empty branch leaves the previous list in
                // place.
                jobList = it.project_list
                return@observe
            } else {
                // Both a null result and an empty project list show the empty state.
                addStatusFragment(EMPTY_TAG, it)
            }
        }
        //只用刷新当前页面数据
        WorkDataBusManager.observeFindWorkerTabReSet(this) {
            // Forces a full list reload whenever the tabs are reset.
            mViewModel.getPublishRecruit(true)
        }

        // 监听请求的api参数
        WorkDataBusManager.observeFindWorkerFilterTerm(this) {
            // 请求的城市
            mCityCode = it.cityCode
            mWorkTypeCode = it.workTypeCode
            mUserTypeCode = it.userTypeCode ?: 0
            // Records the pid and tab the data fragment currently shows, for later requests and
            // per-tab refreshes.
            mShowPid = it.showPid ?: 0
            tabPosition = it.tabPosition
        }

        WorkDataBusManager.observeLookAndContactWorkerNum(this@FindWorkerFragment) { }
    }

    /**
     * 添加对应状态的fragment
     */
    private fun addStatusFragment(
        tag: String,
        jobList: MyRecruitBean?,
    ) {
        // Set before the transaction so that onHiddenChanged and refreshWorkerList forward to the
        // right child.
        currentTag = tag
        val transaction = childFragmentManager.beginTransaction()
        //先判断是否是有找人数据，如果有得话
        if (tag == DATA_TAG) {
            // 找人页TabLayout换肤
            mViewBinding.ivEmptyTopBg.visibility = View.GONE
            mViewBinding.ivDataTopBg.visibility = View.VISIBLE
            // Only a newly built data fragment receives the list as arguments and resets the tab
            // to 0; a reused one keeps the arguments it was built with.
            if (dataFragment == null) {
                val fragment = FindWorkerDataFragment()
                val bundle = Bundle()
                bundle.putParcelable("dataList", jobList)
                fragment.arguments = bundle
                dataFragment = fragment
                tabPosition = 0
                // The lambda returns Unit, which is non-null, so the call stops at the first
                // project and assigns its pid to mShowPid.
                jobList?.project_list?.firstNotNullOf { item -> mShowPid = item.pid }
            }
            // The flag is true when any project has approval_status 1 or 3.
            SetupConfigManager.setHasJobRecruit(jobList?.project_list?.firstOrNull { item -> item.approval_status in setOf(1, 3) } != null)
            transaction.replace(mViewBinding.containerFragment.id, dataFragment!!, DATA_TAG)
        } else {
            SetupConfigManager.setHasJobRecruit(false)
            // 找人页TabLayout换肤
            mViewBinding.ivEmptyTopBg.visibility = View.VISIBLE
            mViewBinding.ivDataTopBg.visibility = View.GONE
            tabPosition = -1
            // Looked up by tag so that an existing empty fragment is reused; after a login or
            // logout it runs reLoginFresh once and the flag is cleared.
            var fragment = childFragmentManager.findFragmentByTag(EMPTY_TAG)
            if (fragment == null) {
                emptyFragment = FindWorkerEmptyFragment()
                fragment = emptyFragment!!
            } else {
                if (mEmptyRefresh) {
                    emptyFragment?.let { empty ->
                        empty.reLoginFresh()
                        mEmptyRefresh = false
                    }
                }
            }
            transaction.replace(mViewBinding.containerFragment.id, fragment, EMPTY_TAG)
            emptyFragment?.setOnBgChangeListener {
                // A value of 1 selects the small empty-state background; any other value restores
                // the default header background.
                mViewBinding.ivEmptyTopBg.setBackgroundResource(if (it == 1) R.drawable.work_bg_top_empty_worker_small else R.drawable.work_bg_find_work_home_head)
            }
        }
        // Commits synchronously so that the child is in place before this method returns, even
        // after state has been saved.
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * 展示弹框数据
     */
    private fun showDialog(queueData: QueueData) {
        // Any exception from showing the dialog is printed and ignored, so one bad queue entry
        // does not crash the page.
        try {
            this.context?.let { FindWorkerDialogQueueUtil.getInstance().showDialog(queueData, it, this) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isEqualJobs(
        firstItems: List<MyRecruitItemBean>,
        secondItems: List<MyRecruitItemBean>,
    ): Boolean {
        // Lists of different lengths can never match, so the loop below is skipped.
        if (firstItems.size != secondItems.size) {
            //个数不同，返回false
            return false
        }
        firstItems.forEachIndexed { index, item ->
            if (secondItems[index].pid != item.pid) {
                return false
            }
        }
        return true
    }

    private fun visitPage() {
        // Records the visit only when the fragment is attached, not hidden and its window is
        // visible.
        if (activity != null &&                         //fragment已经依附于activity
            !isHidden &&                                //选中状态
            activity!!.window.decorView.visibility == View.VISIBLE    //展示状态
        ) {
            isMarkVisit = false
            AppMarKEventUtil.initialize().visitPageRealtime("/find/worker")
        }
    }

    //记录使用
    fun getFindWorkerInfoForRecord(onFirstWorker: (WorkerEntity?) -> Unit) {
        // The subscription is handed to ignore; the callback receives the first worker from the
        // result, or null when the list is empty or the request fails.
        ignore(
            WorkerListRepository.getFindWorkerList(
                mCityCode,
                mWorkTypeCode,
                1,
                mUserTypeCode,
                1,
                1,
                null,
                1,
                mShowPid
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onFirstWorker(it.data.list?.firstOrNull())
                }, {
                    onFirstWorker(null)
                })
        )
    }

    fun setStatusBar() {
        // Reads the light theme color from the activity, so this needs an attached activity and an
        // inflated binding.
        val color = ThemeUtils.getThemeColor(requireActivity(), R.attr.scaffold_theme_light_1_color)
        ImmersionBar.with(this)
            .navigationBarColorInt(color)
            .navigationBarDarkIcon(true)
            .statusBarView(mViewBinding.viewStatusBar)
            .statusBarDarkFont(true)
            .init()
    }

    fun refreshWorkerList() {
        // Forwards the refresh to whichever child currentTag names; with an empty tag, as after
        // logout, nothing is refreshed.
        if (currentTag == DATA_TAG) {
            dataFragment?.refresh()
        } else if (currentTag == EMPTY_TAG) {
            emptyFragment?.refresh()
        }
    }

    /**
     * Lets child fragments share this fragment's view model instance.
     */
    fun getViewModel(): FindWorkerV2ViewModel {
        return mViewModel
    }

    fun getSelectCityCode(): String {
        return ""
    }

    fun getSelectCityName(): String {
        return ""
    }

    fun getSelectSortCode(): Int {
        return 0
    }

    fun getSelectSortName(): String {
        return ""
    }

    fun getSelectWorkTypeId(): String {
        return ""
    }

    fun setShieldFilter(isOpen: Boolean) {}

}
