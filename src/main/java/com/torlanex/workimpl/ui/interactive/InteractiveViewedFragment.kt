/*
 * Shows a recently viewed list that holds viewed resumes when the user role is 2 (boss) and viewed
 * jobs otherwise, paged through a refresh layout. The role flag is set once in onViewCreated and
 * then picks the adapter, the empty-state texts, the empty button's navigation target and the
 * footer watermark text. Refresh sets the page number to 1 and load-more raises it, and each then
 * asks the view model for that page. The two LiveData observers read the same page number to
 * decide whether to replace the list or append to it.
 */
package com.torlanex.workimpl.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveViewedJobsAdapter
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveViewedResumesAdapter
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.databinding.ScaffoldViewEmptyV2Binding
import com.jz.workimpl.databinding.WorkFragmentInteractiveViewedBinding
import kotlin.LazyThreadSafetyMode

/**
 * 最近看过
 */
class InteractiveViewedFragment : InteractiveChildFragment() {

    private lateinit var mViewBinding: WorkFragmentInteractiveViewedBinding
    /**
     * One empty-state binding is inflated on first use and set as the empty view of whichever
     * adapter is active; LazyThreadSafetyMode.NONE assumes main-thread access.
     */
    private val mEmptyView: ScaffoldViewEmptyV2Binding by lazy(mode = LazyThreadSafetyMode.NONE) {
        ScaffoldViewEmptyV2Binding.inflate(layoutInflater)
    }

    /**
     * Each adapter is created only on first access, either during setup for the active role or
     * when its observer first receives data.
     */
    private val mViewedJobsAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        InteractiveViewedJobsAdapter(requireActivity())
    }
    private val mViewedResumesAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        InteractiveViewedResumesAdapter(requireActivity())
    }

    /**
     * 是否老板（否为求职者）
     */
    private var mIsBossRole = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = WorkFragmentInteractiveViewedBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before initView, because every role branch in the setup reads this flag.
        mIsBossRole = mUserRole == 2
        initView()
    }

    private fun initView() {
        mEmptyView.apply {
            // The if expression sets the button text as a side effect and yields the tips text;
            // for a boss the button reads 马上去看看 and the tip reads 您30天内没有查看过牛人.
            tvEmptyTips.text = if (mIsBossRole) {
                btnEmptyAction.text = "马上去看看"
                "您30天内没有查看过牛人"
            } else {
                btnEmptyAction.text = "去看看"
                "您30天内没有查看过岗位信息"
            }
            btnEmptyAction.visibility = View.VISIBLE
            // Tracker.onClick records the click before the role decides which main-page navigation
            // call runs.
            btnEmptyAction.setOnClickListener {
                Tracker.onClick(it)
                if (mIsBossRole) {
                    CommonARouterNavigationUtils.openAppMainPageToFindWorker()
                } else {
                    CommonARouterNavigationUtils.openAppMainPageToFindWork()
                }
            }
        }
        initRvNewJobs()
        initRefreshLayout()
    }

    /**
     * 初始化工作列表
     */
    private fun initRvNewJobs() {
        mViewBinding.rvViewed.run {
            // Removing the item animator turns off change animations when pages are replaced or
            // appended.
            itemAnimator = null
            adapter = if (mIsBossRole) {
                mViewedResumesAdapter
            } else {
                mViewedJobsAdapter
            }
        }
        if (mIsBossRole) {
            // The callback writes the footer text only when the footer's first child is a
            // PublicityWatermarkView; otherwise the as? cast gives null and nothing happens.
            mViewedResumesAdapter.setWaterTips {
                (mViewedResumesAdapter.footerLayout?.getChildAt(0) as? PublicityWatermarkView)?.setMarkTipContent("以上是您30天内查看过的牛人")
            }
        } else {
            // Only the jobs adapter is given an item click listener, bound to the recycler view.
            mViewedJobsAdapter.setOnItemClickListener(mViewBinding.rvViewed)
            mViewedJobsAdapter.setWaterTips {
                (mViewedJobsAdapter.footerLayout?.getChildAt(0) as? PublicityWatermarkView)?.setMarkTipContent("以上是您30天内看过的岗位信息")
            }
        }
    }

    private fun initRefreshLayout() {
        mViewBinding.refreshLayout.run {
            // 刷新监听
            setOnRefreshListener {
                // Page 1 makes the observers replace the list instead of appending to it.
                mPageNum = 1
                getViewedData()
            }
            // 加载更多
            setOnLoadMoreListener {
                // The page is raised before the request, so the observer sees a value above 1 and
                // appends.
                mPageNum++
                getViewedData()
            }
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        // For page 1 this finishes the refresh, replaces the data and shows or removes the empty
        // view; later pages finish load-more and append. If page 3 returns 0 items, nothing is
        // appended and setNoMoreData(true) stops further loading.
        mViewModel.mViewedJobsLiveData.observe(this) { jobs ->
            if (mPageNum == 1) {
                mViewBinding.refreshLayout.finishRefresh()
                mViewedJobsAdapter.addNewDataList(jobs)
                if (jobs.isNullOrEmpty()) {
                    mViewedJobsAdapter.setEmptyView(mEmptyView.root)
                } else {
                    mViewedJobsAdapter.removeEmptyView()
                }
            } else {
                mViewBinding.refreshLayout.finishLoadMore()
                mViewedJobsAdapter.addData(jobs)
            }
            mViewBinding.refreshLayout.setNoMoreData(jobs.isEmpty())
            // 添加水印
            mViewedJobsAdapter.addPublicityWatermarkFooterView(mViewBinding.rvViewed, mPageNum, jobs?.size ?: 0)
        }
        // Resumes follow the same page-1 or append handling as jobs, using the resumes adapter.
        mViewModel.mViewedResumesLiveData.observe(this) { resumes ->
            if (mPageNum == 1) {
                mViewBinding.refreshLayout.finishRefresh()
                mViewedResumesAdapter.addNewDataList(resumes)
                if (resumes.isNullOrEmpty()) {
                    mViewedResumesAdapter.setEmptyView(mEmptyView.root)
                } else {
                    mViewedResumesAdapter.removeEmptyView()
                }
            } else {
                mViewBinding.refreshLayout.finishLoadMore()
                mViewedResumesAdapter.addData(resumes)
            }
            mViewBinding.refreshLayout.setNoMoreData(resumes.isEmpty())
            // 添加水印
            mViewedResumesAdapter.addPublicityWatermarkFooterView(mViewBinding.rvViewed, mPageNum, resumes?.size ?: 0)
        }
    }

    override fun loadData() {
        // autoRefresh fires the refresh listener, so the first load also starts at page 1.
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun getViewedData() {
        // The result comes back through one of the two observed LiveData streams.
        mViewModel.getViewedData(mPageNum)
    }


}
