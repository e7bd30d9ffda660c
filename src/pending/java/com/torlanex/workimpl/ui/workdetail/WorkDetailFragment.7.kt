package com.torlanex.workimpl.ui.workdetail

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.extension.setLeftDrawable
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.workimpl.R

// This file shows part 7 of 11 of the WorkDetailFragment class. It holds the
// logic that applies the user welfare and call-discount display to the call
// layout. The members used here but declared in other parts are:
//   val mViewBinding: WorkFragmentWorkDetailBinding
//   internal val context: WorkDetailActivity
//   private fun changeClCallLayoutBackground()
//   private fun hideUserWelfare()
class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    private lateinit var mWorkDetailRepo: WorkDetailRepo
    lateinit var mWorkProject: WorkDetailProject

    /**
     * 用户福利展示
     */
    private fun applyUserWelfare() {
        // Reset the click handler; only the expired-membership case sets a real one below
        context.mViewBinding.ivCallDiscounts.setOnClickListener { }
        // Only stick_status 1 or 2 counts as pinned. A pinned, full-tag project shows the top
        // label and skips the equity branches entirely.
        val isStick = mWorkProject.stick_status in 1..2
        if (isStick && mWorkProject.is_full_tag == 1) {
            mViewBinding.ivTopRecruitments.isVisible = true
            context.mViewBinding.ivCallDiscounts.isVisible = true
            context.mViewBinding.tvCallDiscountsContent.isVisible = true
            context.mViewBinding.tvDiscountsNextBut.isVisible = false
            context.mViewBinding.tvCallDiscountsContent.text =
                getString(R.string.work_detail_top_content)
            context.mViewBinding.tvCallDiscountsContent.setLeftDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.work_label_jz
                )
            )
            changeClCallLayoutBackground()
            return
        }
        // Clears the previous state first, so any path below that shows nothing leaves the welfare
        // views hidden.
        hideUserWelfare()
        // Active equity needs a non-empty list and an expireTime later than now, in milliseconds.
        // A null expireTime counts as 0, so it is never active. If the list is empty but
        // expireTime is still in the future, neither branch matches and the welfare stays hidden.
        if (null != mWorkDetailRepo.economicalEquity && mWorkDetailRepo.economicalEquity?.list?.isNotEmpty() == true && (mWorkDetailRepo.economicalEquity?.expireTime
                ?: 0) > System.currentTimeMillis()
        ){
            context.mViewBinding.tvCallDiscountsContent.isVisible = true
            context.mViewBinding.ivCallDiscounts.isVisible = true
            context.mViewBinding.tvDiscountsNextBut.isVisible = false
            // Null counts read as 0. For example, today 0 and added 3 shows the added count (3).
            // Today 2 shows the today count (2). Only when both are 0 does it warn that contacting
            // will use beans.
            if ((mWorkDetailRepo.economicalEquity?.surplusCallTimesToday ?: 0) == 0 && (mWorkDetailRepo.economicalEquity?.surplusCallTimesAdded ?: 0) == 0){
                context.mViewBinding.tvCallDiscountsContent.text =
                    "您今日免费联系次数已用完，本次联系将会消耗开工豆"
            }else{
                if ((mWorkDetailRepo.economicalEquity?.surplusCallTimesToday ?: 0) == 0){
                    context.mViewBinding.tvCallDiscountsContent.text =
                        "平台再送您${mWorkDetailRepo.economicalEquity?.surplusCallTimesAdded ?: 0}次免费联系信息权益"
                }else{
                    context.mViewBinding.tvCallDiscountsContent.text =
                        "您今日还可免费联系${mWorkDetailRepo.economicalEquity?.surplusCallTimesToday ?: 0}次招工信息"
                }
            }
            context.mViewBinding.tvCallDiscountsContent.setLeftDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.work_label_economical_equity
                )
            )
            context.mViewBinding.clCallLayout.background=
                 if (::mWorkProject.isInitialized && (setOf(3,6).contains(mWorkProject.notice_flag)))  ContextCompat.getDrawable(
                    context, R.drawable.common_bg_bt_guide_positive
                ) else ContextCompat.getDrawable(
                    context, R.drawable.work_detail_chat_btn_norm_bg
                )
            changeClCallLayoutBackground()
            return
        }
        // A null expireTime counts as 0, which is before now, so it is treated as expired. An
        // expireTime exactly equal to now matches neither branch.
        if (null != mWorkDetailRepo.economicalEquity && (mWorkDetailRepo.economicalEquity?.expireTime ?: 0) < System.currentTimeMillis()) {
            // pub_type "0" is gated by the architecture switch and any other value by the
            // enterprise switch.
            if ((SetupConfigManager.architectureDetailsOpenEconomical && mWorkProject.pub_type == "0") || (SetupConfigManager.enterpriseDetailsOpenEconomical && mWorkProject.pub_type != "0")){
                context.mViewBinding.tvCallDiscountsContent.isVisible = true
                context.mViewBinding.ivCallDiscounts.isVisible = true
                context.mViewBinding.tvCallDiscountsContent.text =
                    "开通省钱会员，超级划算"
                context.mViewBinding.tvCallDiscountsContent.setLeftDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.work_label_economical_buy_tip
                    )
                )
                context.mViewBinding.tvDiscountsNextBut.isVisible = true
                context.mViewBinding.clCallLayout.background =
                    if (::mWorkProject.isInitialized && (setOf(3,6).contains(mWorkProject.notice_flag))) ContextCompat.getDrawable(
                        context, R.drawable.common_bg_bt_guide_positive
                    ) else ContextCompat.getDrawable(
                        context, R.drawable.work_detail_chat_btn_norm_bg
                    )
                context.mViewBinding.ivCallDiscounts.setOnClickListener {
                    CommonH5NavigationUtil.jumpToEconomicalPage()
                    AppMarKEventUtil.initialize()
                        .clickButton("/recruit/info/detail", 0, "开通会员", "main", 42)
                }
            }
        }
        // Runs on every non-pinned path, including when nothing was shown.
        changeClCallLayoutBackground()
    }
}
