/*
 * Shows who viewed the current user, picking one of two adapters by role: role 2 sees workers, and
 * any other role sees bosses. The refresh layout drives paging through the inherited page counter
 * and view model. Results come back through the LiveData observers in subscribeData, where page 1
 * replaces the list or shows the shared empty view and later pages append. onViewCreated must set
 * the role before initView, because the empty-state text, the button action and the chosen adapter
 * all read it.
 */
package com.torlanex.workimpl.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveViewedMeBossAdapter
import com.torlanex.workimpl.ui.interactive.adapter.InteractiveViewedMeWorkerAdapter
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.databinding.ScaffoldViewEmptyV2Binding
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.worki.iservice.IUserInfoRepositoryService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentInteractiveViewedMeBinding
import kotlin.LazyThreadSafetyMode

class InteractiveViewedMeFragment : InteractiveChildFragment() {

    /**
     * Empty-state view used as the list's empty view; initView sets its text and button once, by
     * role.
     */
    private val mEmptyView by lazy(LazyThreadSafetyMode.NONE) {
        ScaffoldViewEmptyV2Binding.inflate(layoutInflater)
    }

    private val mViewedMeBossAdapter by lazy(LazyThreadSafetyMode.NONE) {
        InteractiveViewedMeBossAdapter()
    }

    private val mViewedMeWorkerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // Needs an attached activity, so this must first be read after attachment; initRvNewJobs
        // reads it from onViewCreated.
        InteractiveViewedMeWorkerAdapter(requireActivity())
    }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewBinding: WorkFragmentInteractiveViewedMeBinding

    /**
     * Stays false until onViewCreated reads the inherited role, so everything that reads it must
     * run after that.
     */
    private var mIsBossRole: Boolean = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = WorkFragmentInteractiveViewedMeBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // role 2 is the boss (recruiter) role
        mIsBossRole = mUserRole == 2

        initView()
    }


    private fun initView() {
        // The if-expression's value becomes the tip text, and each branch also sets the button
        // label before yielding its string.
        mEmptyView.tvEmptyTips
            .text = if (mIsBossRole) {
            mEmptyView.btnEmptyAction
                .text = "去发布岗位"

            "30天内还没有牛人看过你哦，\n快去发布岗位吧！"
        } else {
            mEmptyView.btnEmptyAction
                .text = "去加急"

            "近30天暂时没有被查看过\n去加急简历，让更多老板看到你！"
        }

        mEmptyView.btnEmptyAction
            .apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    Tracker.onClick(it)
                    if (mIsBossRole) {
                        WorkARouteNavigationUtil.navigationPublishRecruitmentActivity()
                    } else {
                        openStickWorkerPage()
                    }
                }
            }

        initRvNewJobs()
        initRefreshLayout()
    }

    private fun initRvNewJobs() {
        mViewBinding.rvViewedMe
            .apply {
                // With no item animator, replacing the list on refresh runs no change animations.
                itemAnimator = null

                // The adapters cross roles: a boss sees the workers who viewed them, and a worker
                // sees the bosses; only the boss list gets a click handler.
                adapter = if (mIsBossRole) {
                    mViewedMeWorkerAdapter
                } else {
                    attachOnItemClickListener(R.id.tv_item_view_detail) { viewHolder, position, view ->
                        when (view.id) {
                            R.id.tv_item_view_detail -> {
                                // A missing item or user info still passes a null uid to
                                // checkMoreJob, and its result arrives through
                                // mMoreJobResultLiveData.
                                mViewedMeBossAdapter.getItemOrNull(position)
                                    ?.userInfo
                                    ?.uid
                                    .run(mViewModel::checkMoreJob)
                            }
                        }

                        true
                    }

                    mViewedMeBossAdapter
                }
            }
    }

    private fun initRefreshLayout() {
        mViewBinding.refreshLayout
            .apply {
                setOnRefreshListener {
                    // Resetting to page 1 makes the observers replace the list instead of
                    // appending to it.
                    mPageNum = 1
                    getViewedMeData()
                }
                setOnLoadMoreListener {
                    // The counter advances before the request, so the observer sees a value above
                    // 1 and appends; after page 1, a load-more requests page 2.
                    mPageNum++

                    getViewedMeData()
                }
            }
    }

    override fun subscribeData() {
        super.subscribeData()

        mViewModel.mViewedMeBossesLiveData
            .observe(this) {
                // Branches on the page counter as it stands when the result arrives, not on the
                // page that was requested.
                when (mPageNum) {
                    1 -> {
                        mViewBinding.refreshLayout.finishRefresh()
                        mViewedMeBossAdapter.addNewDataList(it)

                        if (it.isNullOrEmpty()) {
                            mViewedMeBossAdapter.setEmptyView(mEmptyView.root)
                        } else {
                            mViewedMeBossAdapter.removeEmptyView()
                        }
                    }
                    else -> {
                        mViewBinding.refreshLayout.finishLoadMore()
                        mViewedMeBossAdapter.addData(it)
                    }
                }
                // An empty page turns off further load-more.
                mViewBinding.refreshLayout.setNoMoreData(it.isEmpty())
                // Every result, empty or not, posts a refresh of the interactive dot.
                CommonDataBusManager.postRefreshInteractiveDot()
            }

        mViewModel.mViewedMeWorkersLiveData
            .observe(this) {
                when (mPageNum) {
                    1 -> {
                        mViewBinding.refreshLayout.finishRefresh()
                        mViewedMeWorkerAdapter.addNewDataList(it)

                        if (it.isNullOrEmpty()) {
                            mViewedMeWorkerAdapter.setEmptyView(mEmptyView.root)
                        } else {
                            mViewedMeWorkerAdapter.removeEmptyView()
                        }
                    }
                    else -> {
                        mViewBinding.refreshLayout.finishLoadMore()
                        mViewedMeWorkerAdapter.addData(it)
                    }
                }
                mViewBinding.refreshLayout.setNoMoreData(it.isEmpty())
                CommonDataBusManager.postRefreshInteractiveDot()
            }

        mViewModel.mMoreJobResultLiveData
            .observe(this) {
                // Any value other than true, null included, shows the toast saying the boss has no
                // open jobs.
                if (it != true) {
                    JgjCommonToast
                        .instance()
                        .showShortToast(context, "该老板暂无正在招的岗位信息", 0)
                }
            }
    }

    override fun loadData() {
        // The refresh listener set in initRefreshLayout handles this, so the first load also
        // starts from page 1.
        mViewBinding.refreshLayout
            .autoRefresh()
    }

    private fun getViewedMeData() {
        mViewModel.getViewedMeData(mPageNum)
    }


    private fun openStickWorkerPage() {
        // The call is skipped when no provider is registered for the service.
        ServiceHelper
            .getServiceProvider(IUserInfoRepositoryService::class.java)
            ?.openStickWorkerPage()
    }

}
