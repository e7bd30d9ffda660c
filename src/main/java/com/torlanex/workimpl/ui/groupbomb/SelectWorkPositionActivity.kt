/*
 * A paged, single-choice list of recruitment items that sends the chosen item's pid back to the
 * caller as the activity result. The view model loads pages on create, pull-to-refresh and
 * load-more, and its mMyRecruitList result fills the shared list, which the adapter displays. mPid
 * holds the current choice: it starts from the "pid" extra, is re-marked on each loaded page, is
 * changed by item taps, and enables the submit button only while it is positive.
 */
package com.torlanex.workimpl.ui.groupbomb

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.groupbomb.adapter.SelectWorkPositionAdapter
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.getDp
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.databinding.WorkActivitySelectWorkPositionBinding

class SelectWorkPositionActivity: BasicActivity<SelectWorkPositionViewModel>() {

    private lateinit var mViewBinding: WorkActivitySelectWorkPositionBinding

    /**
     * 0 means nothing is selected; a positive value from the intent keeps an earlier choice marked
     * and submit enabled.
     */
    private var mPid = 0L
    /**
     * Page number and continuation token of the last response, read by load-more to request the
     * following page.
     */
    private var page = 1
    private var nextState: String? = null
    private val list: MutableList<MyRecruitItemBean> = ArrayList()
    private var workPositionAdapter: SelectWorkPositionAdapter? = null

    override fun createViewModel(): SelectWorkPositionViewModel = ViewModelProvider(this).get(SelectWorkPositionViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewBinding = WorkActivitySelectWorkPositionBinding.inflate(layoutInflater).also { setContentView(it.root) }

        mPid = intent.getLongExtra("pid", 0)

        initView()
        initEvent()
        notifyData()
        getData(1, null)
    }

    private fun initView() {
        mViewBinding.rvWorkPosition.also { recyclerView ->

            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.addItemDecoration(
                SimpleSpaceDecoration(12.getDp(), 12.getDp(), 4.getDp(), 4.getDp())
            )

            workPositionAdapter = SelectWorkPositionAdapter().apply {

                setNewDataList(list)

            }.also {
                recyclerView.adapter = it
            }
        }

        mViewBinding.refreshLayout.also {
            it.setEnableLoadMoreWhenContentNotFull(false)
            // Refresh restarts at page 1 with no token, while load-more asks for page + 1 with the
            // token from the last response.
            it.setOnRefreshListener { _ -> getData(1, null) }
            it.setOnLoadMoreListener { _ -> getData(page + 1, nextState) }
        }
    }

    private fun getData(page: Int, nextState: String?) {
        // Results arrive asynchronously through mMyRecruitList, which notifyData observes; the
        // last two arguments go to the view model unchanged.
        mViewModel.getPublishRecruit(page, nextState, 5, 0)
    }

    private fun initEvent() {
        mViewBinding.selectNavbarView.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            finish()
        }
        mViewBinding.selectNavbarView.setOnNavbarRightClickListener {
            Tracker.onClick(it)
            WorkPublishRecruitUtil.navigationPublishRecruitment(1, 0, "massBomb")
        }

        mViewBinding.rvWorkPosition.attachOnItemClickListener{ _, position, _ ->

            if (position >= list.size) return@attachOnItemClickListener true

            val item = workPositionAdapter?.dataList?.get(position)

            // Single selection: tapping an unselected item clears every flag in list, selects that
            // item and stores its pid; tapping the selected item deselects it and resets mPid to
            // 0.
            if (item != null && !item.isSected) {
                list.forEach {
                    it.isSected = false
                }
                item.isSected = true
                this.mPid = item.pid.toLong()
            } else {
                item?.isSected = false
                this.mPid = 0L
            }

            workPositionAdapter?.notifyDataSetChanged()

            // Keeps the submit button in step with the new mPid after each tap.
            changeButton()
            true
        }

        mViewBinding.tvSubmit.setOnClickListener {
            Tracker.onClick(it)
            // Submit is only enabled while mPid > 0, so the returned pid is a chosen item's id.
            setResult(RESULT_OK, Intent().apply {
                putExtra("pid", mPid)
            })
            finish()
        }
    }

    private fun notifyData() {
        // Closes the screen whenever this bus event is delivered while the activity is observing.
        CommonDataBusManager.observeRefreshEnterpriseGroupBombH5(this) {
            finish()
        }

        mViewModel.mMyRecruitList.observe(this) {

            // first is the page the response belongs to and third its payload, which may be null;
            // the second element is not used here.
            val mPage = it.first
            val mBean = it.third

            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            val mData = mBean?.project_list ?: listOf()

            this.page = mPage
            // A missing token is stored as an empty string, not null, and is sent as is on the
            // next load-more.
            this.nextState = mBean?.next_state ?: ""

            // Page 1 replaces the rows and later pages append, so 20 rows plus a second page of 20
            // gives 40.
            if (page == 1) {
                list.clear()
            }

            list.addAll(mData)

            // Re-marks the chosen pid among the newly loaded items so the selection survives
            // refresh and paging.
            if (mPid > 0) {
                list.forEach {
                    if (it.pid.toLong() == mPid) {
                        it.isSected = true
                    }
                }
            }

            workPositionAdapter?.setNewDataList(list)

            // A page with fewer than 20 items is treated as the last one: 13 items stops
            // load-more, while exactly 20 keeps it on.
            if (mData.isEmpty() || mData.size < 20 ) {
                mViewBinding.refreshLayout.setNoMoreData(true)
            }

        }

        // Runs once during setup, so a positive pid from the intent enables submit before any data
        // arrives.
        changeButton()

    }

    private fun changeButton() {
        mViewBinding.tvSubmit.isEnabled = mPid > 0
    }

}
