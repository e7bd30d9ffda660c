/*
 * Shows a paged, pull-to-refresh list of recruitment posts the user has browsed, backed by
 * RecruitBrowseRecordViewModel and RecruitBrowseRecordAdapter. The paging cursor lives only in
 * mViewModel.page. The refresh and load-more listeners set or bump it and call
 * getRecruitBrowseRecord, and the single listData observer reads it back to decide whether to
 * replace or append rows. A button opens the publish-recruitment screen, and onResume re-queries
 * the WeChat binding state each time the screen comes back.
 */
package com.torlanex.userimpl.ui.recruitbrowse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.userimpl.databinding.UserActivityRecruitBrowseRecordBinding
import com.jz.worki.aroute.WorkARouteNavigationUtil
import androidx.lifecycle.ViewModelProvider

/**
 * <pre>
 *     desc   : 招工信息 浏览记录
 * </pre>
 */
class RecruitBrowseRecordActivity : BasicActivity<RecruitBrowseRecordViewModel>() {
    private lateinit var mViewBinding: UserActivityRecruitBrowseRecordBinding

    private val adapter: RecruitBrowseRecordAdapter by lazy {
        RecruitBrowseRecordAdapter()
    }

    override fun createViewModel(): RecruitBrowseRecordViewModel {
        return ViewModelProvider(this).get(RecruitBrowseRecordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = UserActivityRecruitBrowseRecordBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding.root)

        initView()
    }

    private fun initView() {
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            finish()
        }

        mViewBinding.commonRefreshView.bindAdapter(adapter)
        mViewBinding.commonRefreshView.addOnLoadMoreListener {
            // Load-more moves to the next page, so the observer sees a non-zero page and appends
            // the rows it receives.
            mViewModel.page++
            mViewModel.getRecruitBrowseRecord()
        }
        mViewBinding.commonRefreshView.addOnRefreshListener {
            // Refresh restarts from page 0, so the observer replaces the whole list and can show
            // the empty layout.
            mViewModel.page = 0
            mViewModel.getRecruitBrowseRecord()
        }

        mViewBinding.tvJump.setOnClickListener {
            Tracker.onClick(it)
            WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(
                0,
                4,
                null,
                0
            )

            AppMarKEventUtil.initialize()
                .publishRecruitmentInfo(4, "/user/recruit/info/view/history")
        }

        //请求招工信息列表
        mViewModel.getRecruitBrowseRecord()

        mViewModel.listData.observe(this) {
            // The current page value decides the branch, not the response itself: 0 means the list
            // is replaced, anything else means append.
            val isRefresh = mViewModel.page == 0
            if (isRefresh) {
                mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
                adapter.addNewDataList(it)
                if (it.isNullOrEmpty()) {
                    mViewBinding.layoutDefault.visibility = View.VISIBLE
                } else {
                    mViewBinding.layoutDefault.visibility = View.GONE
                }
            } else {
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                if (!it.isNullOrEmpty()) {
                    adapter.addData(it)
                }
            }
            // Requests ask for 20 rows, so a non-empty page shorter than that, such as 7 rows,
            // marks the end of the data, while exactly 20 leaves load-more enabled.
            if (!it.isNullOrEmpty() && it.size < 20) {
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }

        // 微信绑定状态
        mViewModel.wechatStatus.observe(this) {}
    }

    override fun onResume() {
        super.onResume()

        // 查询微信绑定状态
        mViewModel.getWechatStatus_2()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 105 from a launched screen is passed on to this activity's caller, and then
        // this activity closes as well.
        if (resultCode == 105) {
            setResult(resultCode, data)
            finish()
        }
    }
}
