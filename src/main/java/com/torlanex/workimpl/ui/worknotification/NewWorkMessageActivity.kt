/*
 * Shows a screen that lists new work messages. onCreate inflates the binding, records a page
 * visit, sets up the list and starts observing the view model's live data. onResume asks the view
 * model to refresh, and every non-empty result reaches the adapter, which is built only once.
 */
package com.torlanex.workimpl.ui.worknotification

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlanex.workimpl.viewmodel.NewWorkMessageViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.databinding.WorkActivityNewWorkMessageBinding

class NewWorkMessageActivity : BasicActivity<NewWorkMessageViewModel>() {
    private lateinit var mViewBinding: WorkActivityNewWorkMessageBinding
    var mAdapter: WorkNotificationWorkListAdapter? = null

    override fun createViewModel(): NewWorkMessageViewModel {
        return ViewModelProvider(this).get(NewWorkMessageViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityNewWorkMessageBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        AppMarKEventUtil.initialize().visitPage("/msg/new/work/area")
        initView()
        initData()
    }

    private fun initView() {
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            onBackPressed()
        }
        mViewBinding.rvWorkInfo.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one after onCreate. By then initData has
        // already registered the observer, so the first result is handled.
        mViewModel.refreshNewWorkMessage()
    }

    private fun initData() {
        mViewModel.refreshNewWorkListLive.observe(this, {
            if (it == null) {
                return@observe
            }
            // A null result or an empty list returns early, so the list keeps whatever it already
            // shows.
            if (it.list == null || it.list.isNullOrEmpty()) {
                return@observe
            }
            if(null == mAdapter){
                // The boolean comes from detail_num of the first non-empty result only, because
                // later emissions reuse this adapter.
                mAdapter = WorkNotificationWorkListAdapter(this, it.detail_num == 1)
                mAdapter?.setOnItemClickListener(mViewBinding.rvWorkInfo)
                mViewBinding.rvWorkInfo.adapter = mAdapter
            }
            // Every non-empty emission is passed to addNewDataList, including those caused by
            // repeated resumes.
            mAdapter?.addNewDataList(it.list)
        })
    }
}
