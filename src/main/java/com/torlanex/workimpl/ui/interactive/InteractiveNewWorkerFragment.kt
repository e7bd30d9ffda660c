/*
 * Shows a paged, pull-to-refresh list of newly available workers, with an empty state whose button
 * opens the recruitment publishing screen. Both listeners write the page number inherited from the
 * base class and request that page from the view model. The mNewWorkersLiveData observer checks
 * the same counter to decide between a fresh list and an appended page. Because of this shared
 * counter, a reply that lands after another refresh or load-more is read against the later page
 * number.
 */
package com.torlanex.workimpl.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveNewWorkerAdapter
import com.jz.scaffold.databinding.ScaffoldViewEmptyV2Binding
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkFragmentInteractiveNewWorkerBinding
import kotlin.LazyThreadSafetyMode

/**
 * @Description: 新牛人
 */
class InteractiveNewWorkerFragment : InteractiveChildFragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, any earlier access throws.
     */
    private lateinit var mViewBinding: WorkFragmentInteractiveNewWorkerBinding

    /**
     * Inflated on first access with no synchronisation; it needs an attached fragment because it
     * uses layoutInflater.
     */
    private val mEmptyView by lazy(LazyThreadSafetyMode.NONE) {
        ScaffoldViewEmptyV2Binding.inflate(layoutInflater)
    }

    /**
     * Bound to the host activity on first access, which must happen while the fragment is
     * attached.
     */
    private val mAdapter by lazy(LazyThreadSafetyMode.NONE) {
        InteractiveNewWorkerAdapter(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        mViewBinding = WorkFragmentInteractiveNewWorkerBinding.inflate(layoutInflater)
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
            tvEmptyTips.text = "暂无合适的新牛人，快去发布岗位吧！"
            btnEmptyAction.visibility = View.VISIBLE
            btnEmptyAction.text = "去发布岗位"
            btnEmptyAction.setOnClickListener {
                Tracker.onClick(it)
                WorkARouteNavigationUtil.navigationPublishRecruitmentActivity()
            }
        }
        initRvNewJobs()
        initRefreshLayout()
    }

    /**
     * 初始化新牛人
     */
    private fun initRvNewJobs() {
        mViewBinding.rvNewWorkers.apply {
            // Item animations are off, so replacing or appending rows does not animate them.
            itemAnimator = null
            adapter = mAdapter
        }
    }

    private fun initRefreshLayout() {
        mViewBinding.refreshLayout.apply {
            setOnRefreshListener {
                // Pull-down resets to page 1, which makes the observer take the replace branch.
                mPageNum = 1
                getNewWorkersData()
            }

            setOnLoadMoreListener {
                // For example, the counter goes from 1 to 2, and the page-2 reply is appended
                // after the existing rows.
                mPageNum++
                getNewWorkersData()
            }
        }
    }

    /**
     * 订阅数据
     */
    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mNewWorkersLiveData.observe(this) { newJobsList ->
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
            // Whichever branch ran, an empty reply stops further load-more and a non-empty one
            // allows it again.
            mViewBinding.refreshLayout.setNoMoreData(newJobsList.isEmpty())
        }
    }

    override fun loadData() {
        // Triggers the refresh listener, so the first load also starts from page 1.
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun getNewWorkersData() {
        mViewModel.getNewWorkersData(mPageNum)
    }
}
