package com.torlanex.workimpl.ui.workdetail

import android.view.View
import com.torlanex.workimpl.adapter.WorkDetailRiskTipsAdapter
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.ui.BasicUiFragment

class WorkDetailFragment: BasicUiFragment(), IContactResultListener {

    private lateinit var workConfig: WorkDetailConfig

    //作品详情
    internal lateinit var mWorkProject: WorkDetailProject

    private lateinit var mWorkDetailRepo: WorkDetailRepo

    /**
     * A null my_info reads as not kept, not contacted and not evaluated, so the collect icon is
     * off and ivDetailFull and the evaluate card are hidden.
     */
    private fun othersWorkInit() {
        getContext_2().mViewBinding.ivDetailOtherShare.visibility = View.GONE
        getContext_2().setCollectMenuImage(mWorkDetailRepo.my_info?.is_keep == 1)
        //判断是否显示电话效率图标
        mViewBinding.ivCallEfficiency.visibility =
            if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact != 1 && mWorkProject.phone_reach_rate > 0) View.VISIBLE else View.GONE
        getContext_2().mViewBinding.viewBottomCallChatBg.visibility = View.VISIBLE
        getContext_2().mViewBinding.viewLineBottom.visibility = View.VISIBLE
        // 初始化中间item工具等模块数据
        setMiddleJobKits()
        setOtherKits()
        //判断是否显示放大弹窗
        mViewBinding.ivDetailFull.visibility =
            if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact == 1) View.VISIBLE else View.GONE
        //加载评价入口信息
        if (mWorkDetailRepo.my_info?.is_evaluate != 1) {
            // The evaluate card shows only when the user has not evaluated, has contacted, and the
            // call succeeded; every other path hides it.
            if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact == 1) {
                if (mWorkProject.call_success) {
                    mViewBinding.viewEvaluateCard.visibility = View.VISIBLE
                    mViewBinding.viewEvaluateCard.setAddHeightListener {
                        updateParentViewHeight(false)
                    }
                    performEvaluate(false)
                    // The last argument is true when the publisher has company_info.
                    AppMarKEventUtil.initialize().evaluateWorkDetail("show_info", workConfig.mPid, (mWorkDetailRepo.publish_user?.company_info != null))
                } else {
                    mViewBinding.viewEvaluateCard.visibility = View.GONE
                }
            } else {
                mViewBinding.viewEvaluateCard.visibility = View.GONE
            }
        } else {
            mViewBinding.viewEvaluateCard.visibility = View.GONE
        }
        // 显示职业风险统计数据
        mWorkDetailRepo.publish_user?.apply {
            // A null publish_user or null risk_tags leaves clDetailRisk as it was; only an empty
            // list hides it.
            this.risk_tags?.let {
                if (it.isEmpty()) {
                    mViewBinding.clDetailRisk.visibility = View.GONE
                } else {
                    mViewBinding.clDetailRisk.visibility = View.VISIBLE
                    // Each call builds a new adapter, replacing any set earlier.
                    val riskTipsAdapter = WorkDetailRiskTipsAdapter()
                    riskTipsAdapter.setNewDataList(it)
                    mViewBinding.rvRiskList.adapter = riskTipsAdapter
                }
            }
        }


        // 雇主评价信息
        if (!mWorkDetailRepo.publish_user?.evaluate_tag.isNullOrEmpty()) {
            // With a null or empty evaluate_tag this view is left unchanged and no show event is
            // logged.
            mViewBinding.tvDetailBossPraise.visibility = View.VISIBLE
            mViewBinding.tvDetailBossPraise.text = mWorkDetailRepo.publish_user?.evaluate_tag
            AppMarKEventUtil.initialize()
                .showInfo("/recruit/info/detail", workConfig.mPid.toInt(), mWorkDetailRepo.publish_user?.evaluate_tag)
        }

        // 初始化底部按钮状态
        mWorkDetailBottomBtnsWrapper.showBtns(
            mContactHelper,
            mWorkDetailRepo,
            getContext_2().pageType,
            getContext_2().mViewBinding.clCallLayout,
            getContext_2().mViewBinding.flBottomChat,
            getContext_2().mViewBinding.tvBottomCall,
            getContext_2().mViewBinding.llBottomCall,
            getContext_2().mViewBinding.tvBottomStatus,
            getContext_2().mViewBinding.tvBottomChatText,
            mViewBinding.tvBtnCall,
            mViewBinding.clDetailBossContent,
            getContext_2().mViewBinding.shadowGuideChatPop
        )
    }
}
