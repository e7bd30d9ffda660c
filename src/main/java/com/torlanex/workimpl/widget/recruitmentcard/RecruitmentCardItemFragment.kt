/*
 * Shows one recruitment card for the job passed in the "position" and "data" arguments. On each
 * resume, and whenever the data bus reports a hidden-state change for the same pid, it asks the
 * view model to reload that job by pid. The view model's live data then fills and shows the card,
 * and the new bean is posted back to the find-worker list when its pid matches the cached one. The
 * card's upgrade action opens an H5 page and calls upgradeVip only when that page returns
 * RESULT_OK.
 */
package com.torlanex.workimpl.widget.recruitmentcard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.findworker.FindWorkerV2ViewModel
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentItemRecruitmentCardBinding
import androidx.lifecycle.ViewModelProvider

class RecruitmentCardItemFragment : BasicFragment<FindWorkerV2ViewModel>() {

    /**
     * ViewBinding
     * */
    private var mViewBinding: WorkFragmentItemRecruitmentCardBinding? = null

    /**
     * 头部索引
     * */
    private var mTabPosition: Int = -1

    //缓存数据
    private var mRecruitItemBean: MyRecruitItemBean? = null

    override fun createViewModel(): FindWorkerV2ViewModel {
        // Scoped to this fragment, so each card instance has its own view model.
        return ViewModelProvider(this).get(FindWorkerV2ViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or key leave the index at -1.
        mTabPosition = arguments?.getInt("position", -1) ?: -1
        mRecruitItemBean = arguments?.getParcelable("data")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = WorkFragmentItemRecruitmentCardBinding.inflate(layoutInflater)
        return mViewBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun subscribeData() {
        super.subscribeData()
        // The pair's first value says whether to offer the upgrade; a null second value leaves the
        // card unchanged.
        mViewModel.mMyRecruitJobLiveData.observe(this) {
            val showUpgradeVip = it.first
            val data = it.second
            if (data != null) {
                mViewBinding?.viewItemRecruitmentCard?.setData(data, showUpgradeVip) {
                    openVipH5()
                }
                mViewBinding?.viewItemRecruitmentCard?.visibility = View.VISIBLE

                //同一岗位的数据更新后，同步到找工人列表的对应tab
                if (mRecruitItemBean?.pid == data.pid) {
                    WorkDataBusManager.postRefreshFindWorkerItemTab(data)
                }
                mRecruitItemBean = data
            }
        }
        WorkDataBusManager.observeRefreshItemChangeHidden(this) {
            // Events that arrive before any bean is cached, or that carry another pid, are
            // ignored.
            if (mRecruitItemBean != null && it == mRecruitItemBean!!.pid) {
                refreshMyJobCard()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshMyJobCard()
    }

    private fun refreshMyJobCard() {
        // With no cached bean, pid 0 is requested.
        mViewModel.getPublishInfoByPid(mRecruitItemBean?.pid ?: 0)
    }

    /**
     * 跳转H5开通会员
     * */
    private fun openVipH5() {
        H5Helper.openH5Page(
            this, H5ParamsBean("https://h5.company.example/enterprise/middle")
        ) { result: ActivityResult? ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                mViewModel.upgradeVip()
            }
        }
    }
}
