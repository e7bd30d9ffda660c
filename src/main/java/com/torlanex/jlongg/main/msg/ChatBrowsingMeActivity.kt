/*
 * Lists the people who viewed the user's job as a paged list with pull-to-refresh and load-more,
 * along with a horizontal strip of top viewers inside a banner. The page number lives in the
 * activity: refresh resets it to 1, load-more increments it, and each one requests that page from
 * the view model. A single LiveData observer then replaces or appends the list depending on the
 * current page. The banner stays visible until a per-user stored count reaches 2, which closing
 * the banner writes; tapping the banner logs a click event and opens a web page.
 */
package com.torlanex.jlongg.main.msg

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ActivityChatBrowsingMeBinding
import com.torlanex.jlongg.main.adpter.WorkerListBrowsesMeMoreUserAdapter
import com.torlanex.jlongg.main.adpter.WorkerListBrowsesMeUserAdapter
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.textview.setTextBoldDefault

/**
 * 看过我的人
 */


class ChatBrowsingMeActivity : BasicActivity<ChatBrowsingMeViewModel>() {

    private lateinit var mViewBinding: ActivityChatBrowsingMeBinding
    private lateinit var adatper: WorkerListBrowsesMeUserAdapter
    private lateinit var userHeadAdapter: WorkerListBrowsesMeMoreUserAdapter
    /**
     * A per-user counter read from DataStore; the top banner shows only while it is below 2.
     */
    private var isNewMsgCount = 0
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityChatBrowsingMeBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initStatusBar()
        // The key is prefixed with the user id, so each account keeps its own banner state, and it
        // defaults to 0 when nothing has been stored yet.
        isNewMsgCount = DataStoreProxy.instance().getValue(
            "${UserManager.getUserId()}chat_message_new_browsing_me_count",
            0
        ).toInt()
        initView()
        initData()
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.scaffold_color_f7f8f9)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.scaffold_fg_light_1)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }

    override fun createViewModel(): ChatBrowsingMeViewModel {
        return ViewModelProvider(this).get(ChatBrowsingMeViewModel::class.java)
    }

    private fun initView() {
        adatper = WorkerListBrowsesMeUserAdapter(this)
        userHeadAdapter = WorkerListBrowsesMeMoreUserAdapter(this)
        mViewBinding.rvUser.also {
            it.adapter = userHeadAdapter
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        }
        mViewBinding.clTopUser.visibility = if (isNewMsgCount < 2) View.VISIBLE else View.GONE

        mViewBinding.tvCheck.setTextBoldDefault()
        mViewBinding.navbarView.navbarLeftLayoutView?.setOnClickListener { view ->
            Tracker.onClick(view)
            finish()
        }
        mViewBinding.commonRefreshView.run {
            addOnLoadMoreListener {
                page++
                mViewModel?.getMyJobViewRecords(page)
            }
            addOnRefreshListener {
                // Resetting to page 1 makes the observer replace the list instead of appending to
                // it.
                page = 1
                mViewModel?.getMyJobViewRecords(page)
            }
            bindAdapter(adatper)
        }
        mViewBinding.ivClose.setOnClickListener { view ->
            Tracker.onClick(view)
            // Writing 2 makes the check in initView hide the banner for this user on every later
            // visit.
            DataStoreProxy.instance().putValue(
                "${UserManager.getUserId()}chat_message_new_browsing_me_count",
                2
            )
            mViewBinding.clTopUser.visibility = View.GONE
        }
        mViewBinding.clTopUser.setOnClickListener { view ->
            Tracker.onClick(view)
            AppMarKEventUtil.initialize()
                .clickButton("/seen/me", "去看看", 1, "main")
            startJobRefreshPage(this)
        }
    }

    private fun initData() {
        mViewModel.getMyJobViewRecords(page)
        // The observer chooses between replacing and appending by reading the page field, so the
        // page must already be updated when the result arrives. A null list skips all refresh
        // handling.
        mViewModel.browsingMeUserWorker.observe(this) {
            val data = it.list
            if (data != null) {
                mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
                if (page == 1) {
                    // A page size of 20 is assumed. For example, a first page with 12 items
                    // disables load-more, while 20 items leaves it open.
                    if (data.size < 20) mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    adatper.addNewDataList(data)
                } else {
                    // An empty later page ends paging. A short later page, such as 7 items, is
                    // still appended and also marks that there is no more data.
                    if (data.isEmpty()) {
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        if (data.size < 20) mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                        adatper.addData(data)
                    }
                }
            }
            val selfRecordsList = it.topUserInfo
            // The avatar strip is refreshed only by a non-empty list; a null or empty list keeps
            // what it already shows.
            if (selfRecordsList?.isNotEmpty() == true) {
                userHeadAdapter.addNewDataList(selfRecordsList)
            }


        }
    }

    /**
     * 打开刷新职位列表
     * */
    private fun startJobRefreshPage(context: Context) {
        val h5BundleParam = H5ParamsBean()
        // The forward parameter names the same /seen/me path that the banner click event reports.
        h5BundleParam.h5Url = "https://h5.worksite.example/activity/jobRefresh?forward=/seen/me"
        H5Helper.openH5Page(context, h5BundleParam, null)
    }
}
