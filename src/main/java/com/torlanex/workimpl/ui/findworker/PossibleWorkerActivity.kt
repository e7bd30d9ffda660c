/*
 * Paged list screen of possible workers for the pid passed in the intent. onCreate reads the
 * extras, wires refresh and load-more to adjust mPage, and requests the first page.
 * PossibleWorkerViewModel posts each result to mWorkersData, and subscribeData reads mPage to
 * decide whether to replace or append the items. Leaving the screen can also route to the
 * my-recruit page.
 */
package com.torlanex.workimpl.ui.findworker

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.jz.basic.tools.StringUtils
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityPossobleWorkerBinding

@Route(path = "/work_impl/possible_worker")
class PossibleWorkerActivity : BasicActivity<PossibleWorkerViewModel>() {

    private lateinit var mViewBinding: WorkActivityPossobleWorkerBinding
    /**
     * Parsed from the "pid" string extra and sent back to the request as a string.
     */
    private var mPid: Int = 0
    /**
     * One-based page number shared by the request and the observer, which reads it to choose
     * between replacing and appending.
     */
    private var mPage = 1
    private val workerAdapter = FindWorkerV3Adapter(this, 2)
    /**
     * From the "showJumpPreciseRecruit" extra, default false; checked in onBackPressed.
     */
    private var mJumpPreciseRecruit = false

    override fun createViewModel(): PossibleWorkerViewModel {
        return ViewModelProvider(this).get(PossibleWorkerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityPossobleWorkerBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        mPid = StringUtils.stringToInt(intent.getStringExtra("pid"))
        mJumpPreciseRecruit = intent.getBooleanExtra("showJumpPreciseRecruit", false)
        initView()
        loadData()
    }

    private fun initView() {
        // The navbar back button goes through onBackPressed, so it also triggers the optional
        // my-recruit navigation.
        mViewBinding.navbarView.setOnNavbarLeftClickListener { view ->
            Tracker.onClick(view)
            onBackPressed()
        }
        with(mViewBinding.rcWorkerList) {
            setEmptyView(R.layout.scaffold_view_empty)
            recyclerView.layoutManager = LinearLayoutManager(this@PossibleWorkerActivity)
            recyclerView.adapter = workerAdapter

            // Refreshing restarts from page 1, so the observer treats the result as a fresh list.
            addOnRefreshListener {
                mPage = 1
                loadData()
            }
            // The page is bumped before the request, so after page 1 a load-more asks for page 2.
            addOnLoadMoreListener {
                mPage += 1
                loadData()
            }
        }
    }

    private fun loadData() {
        mViewModel.getPossibleWorkerData(mPid.toString(), mPage)
    }

    override fun onBackPressed() {
        // When the flag is set, leaving the screen navigates to my-recruit before the normal back
        // handling.
        if (mJumpPreciseRecruit) {
            WorkARouteNavigationUtil.navigationMyRecruit(true)
        }
        super.onBackPressed()
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mWorkersData.observe(this) {
            // Both indicators are finished, because the same observer serves refresh and
            // load-more.
            mViewBinding.rcWorkerList.refreshLayout.finishRefresh()
            mViewBinding.rcWorkerList.refreshLayout.finishLoadMore()
            // A null result, which means a failed request, and an empty list are handled alike.
            // The empty view appears only on page 1, existing items stay on later pages, and
            // further loading is disabled.
            if (it == null || it.list.isNullOrEmpty()) {
                if (mPage == 1) {
                    mViewBinding.rcWorkerList.showEmptyView()
                } else {
                    mViewBinding.rcWorkerList.hideEmptyView()
                }
                mViewBinding.rcWorkerList.refreshLayout.setNoMoreData(true)
            } else {
                if (mPage == 1) {
                    // Page 1 goes through addNewDataList; later pages go through addData.
                    workerAdapter.addNewDataList(it.list)
                } else {
                    // The list is non-null here because the check above excluded null.
                    workerAdapter.addData(it.list!!)
                }
                mViewBinding.rcWorkerList.refreshLayout.setNoMoreData(false)
            }
        }
    }
}
