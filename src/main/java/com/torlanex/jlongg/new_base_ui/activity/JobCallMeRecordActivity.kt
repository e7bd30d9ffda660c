/*
 * Shows the paged list of contact records for one job post and lets the user refresh it or load
 * further pages. onCreate inflates the binding, and initView reads the "pid" and "title" extras
 * and wires the clicks and the refresh and load-more listeners. Only then is page 1 requested, so
 * the request carries the real pid. The page counter is shared by the request calls and the
 * LiveData observer, which uses it to decide between replacing and appending rows. Appended rows
 * go into listData, the list the adapter was built over.
 */
package com.torlanex.jlongg.new_base_ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.torlanex.jlongg.databinding.ActivityCallMeRecordForJobBinding
import com.torlanex.jlongg.new_base_ui.adapter.ContactRecordOtherAdapter
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean
import com.torlanex.jlongg.new_base_ui.viewmodel.CallMeRecordViewModel
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.widget.PublicityViewItemDecoration
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 类描述：招聘信息的联系求职记录
 */
@Route(path = WorkARouteNavigationUtil.PATH_CALL_ME_RECORD)
class JobCallMeRecordActivity : BasicActivity<CallMeRecordViewModel>() {

    /**
     * Holds the "pid" extra, or 0 when the extra is missing; it is sent with every list request
     * and passed to the job detail route when the title is tapped.
     */
    private var mPid =0
    // 列表数据
    private val listData = arrayListOf<ContactRecordBean.ContactRecordDataBean>()
    /**
     * The adapter is built over listData, so the load-more branch only appends to that list and
     * then calls notifyDataSetChanged.
     */
    private val mAdapter = ContactRecordOtherAdapter(listData,this)
    /**
     * Last page requested, counted from 1. Load-more raises it before asking, and refresh sets it
     * back to 1: after two load-mores it is 3, and a pull brings it back to 1.
     */
    private var page = 1
    private val type = 1
    //使用viewBinding
    private lateinit var mViewBinding:ActivityCallMeRecordForJobBinding
    /**
     * Built without locking on first use, which happens in initView on the main thread.
     */
    private val mContactHelper : IContactHelper by lazy(LazyThreadSafetyMode.NONE) {
        ContactHelper.with(this)
    }

    override fun createViewModel(): CallMeRecordViewModel {
        return ViewModelProvider(this).get(CallMeRecordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityCallMeRecordForJobBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding.root)
        initView()
        // Runs after initView so that mPid already holds the intent value rather than 0.
        mViewModel.getRecordList(page,mPid,type)
    }

    private fun initView() {
        mPid = intent.getIntExtra("pid",0)
        mViewBinding.tvInfoTitle.text = intent.getStringExtra("title") ?: ""
        mAdapter.setContactHelper(mContactHelper)
        mViewBinding.tvInfoTitle.setOnClickListener {
            WorkARouteNavigationUtil.navigationWorkDetailActivity(this,mPid.toString())
        }
        mViewBinding.tvJump.setOnClickListener {
            WorkPublishRecruitUtil.navigationPublishRecruitment(1, 0)
        }
        mViewBinding.titleBar.setOnNavbarLeftClickListener {
            finish()
        }
        //处理列表部分的上拉加载更多
        mViewBinding.commonRefreshView.addOnLoadMoreListener {
            // Raised before the request so that the reply reaches the observer's append branch.
            page++
            mViewModel.getRecordList(page,mPid,type)
        }
        mViewBinding.commonRefreshView.addOnRefreshListener {
            mAdapter.removeAllFooterView()
            // Resetting the page makes the next reply replace the list and run finishRefresh.
            page = 1
            mViewModel.getRecordList(page,mPid,type)
        }
        //设置列表adapter
        mViewBinding.commonRefreshView.bindAdapter(mAdapter)
        mViewBinding.commonRefreshView.recyclerView.addItemDecoration(PublicityViewItemDecoration(this,"以上是30天内联系过岗位信息的求职者"))
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.listDataLiveData.observe(this, Observer {
            // The page counter tells the two kinds of reply apart. Page 1 replaces the list and
            // switches between the list and the empty layout, while a later page appends its rows
            // and ends the load-more animation, marking no more data when it is empty.
            if (page == 1) {
                mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
                if (it.isNullOrEmpty()) {
                    mViewBinding.commonRefreshView.visibility = View.GONE
                    mViewBinding.layoutDefault.visibility = View.VISIBLE
                } else {
                    mViewBinding.commonRefreshView.visibility = View.VISIBLE
                    mViewBinding.layoutDefault.visibility = View.GONE
                    mAdapter.setNewData(it)
                }
            } else {
                if (it.isNullOrEmpty()) {
                    // The page stays at the number that came back empty.
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    listData.addAll(it)
                    mAdapter.notifyDataSetChanged()
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                }
            }
        })
    }
}
