/*
 * Shows a paged, pull-to-refresh list of new job posts, with an empty state whose button opens the
 * main page's job search. The refresh and load-more listeners set the inherited page number and
 * ask the view model for that page. The observer in subscribeData then reads the same counter to
 * decide whether to replace the list or append to it. A request and its answer therefore have to
 * stay in step: a result that arrives after the counter has moved on is treated as belonging to
 * the newer page.
 */
package com.torlanex.workimpl.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveNewJobAdapter
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.databinding.ScaffoldViewEmptyV2Binding
import com.jz.workimpl.databinding.WorkFragmentInteractiveNewJobBinding
import kotlin.LazyThreadSafetyMode

/**
 * @Description: 新岗位
 */
class InteractiveNewJobFragment : InteractiveChildFragment() {

    /**
     * Set in onCreateView; because it is lateinit, reading it before then throws.
     */
    private lateinit var mViewBinding: WorkFragmentInteractiveNewJobBinding

    /**
     * Built on first use with no locking, so only one thread should touch it, and the fragment
     * must be attached for layoutInflater to work.
     */
    private val mEmptyView by lazy(LazyThreadSafetyMode.NONE) {
        ScaffoldViewEmptyV2Binding.inflate(layoutInflater)
    }

    /**
     * Created once with the host activity; requireActivity throws if it is first read while the
     * fragment is detached.
     */
    private val mAdapter by lazy(LazyThreadSafetyMode.NONE) {
        InteractiveNewJobAdapter(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        mViewBinding = WorkFragmentInteractiveNewJobBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        mEmptyView.apply {
            tvEmptyTips.text = "没有合适的新岗位哦"
            btnEmptyAction.visibility = View.VISIBLE
            btnEmptyAction.text = "去找工作"
            btnEmptyAction.setOnClickListener {
                Tracker.onClick(it)
                CommonARouterNavigationUtils.openAppMainPageToFindWork()
            }
        }
        initRvNewJobs()
        initRefreshLayout()
    }

    /**
     * 初始化新岗位
     */
    private fun initRvNewJobs() {
        mViewBinding.rvNewJobs.apply {
            // With no item animator, rows do not animate when the list is replaced or extended.
            itemAnimator = null
            adapter = mAdapter
            // Inside apply, this is the RecyclerView, not the fragment.
            mAdapter.setOnItemClickListener(this)
        }
    }

    private fun initRefreshLayout() {
        mViewBinding.refreshLayout.apply {
            setOnRefreshListener {
                // A refresh always restarts at page 1, so the observer replaces the list instead
                // of appending to it.
                mPageNum = 1
                getNewJobsData()
            }

            setOnLoadMoreListener {
                // For example, after page 1 a load-more moves the counter to 2, and the observer
                // then appends that page's result.
                mPageNum++
                getNewJobsData()
            }
        }
    }

    /**
     * 订阅数据
     */
    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mNewJobsLiveData.observe(this) { newJobsList ->
            if (mPageNum == 1) {
                mViewBinding.refreshLayout.finishRefresh()
                mAdapter.addNewDataList(newJobsList)
                if (newJobsList.isNullOrEmpty()) {
                    mAdapter.setEmptyView(mEmptyView.root)
                } else {
                    mAdapter.removeEmptyView()
                }
            } else {
                mViewBinding.refreshLayout.finishLoadMore()
                mAdapter.addData(newJobsList)
            }
            // An empty page on either branch turns load-more off, and a non-empty page turns it
            // back on.
            mViewBinding.refreshLayout.setNoMoreData(newJobsList.isEmpty())
        }
    }

    override fun loadData() {
        // Starts the refresh through the layout, so the first load goes through the same listener
        // as a pull-down.
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun getNewJobsData() {
        mViewModel.getNewJobsData(mPageNum)
    }
}
