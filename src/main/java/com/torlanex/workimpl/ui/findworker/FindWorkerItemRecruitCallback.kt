/*
 * Makes the same banner decision as FindWorkerEmptyRecruitCallback, here for the case where the
 * worker list has items. It shows the subscribe-recruit-service banner only when both plans have
 * hasBuy false and the annual VIP deadline is null or blank, and removes it otherwise.
 */
package com.torlanex.workimpl.ui.findworker

import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.common.bean.UserRightsInfoBean

/**
 * 订阅招工专员：列表时
 */
object FindWorkerItemRecruitCallback : ((UserRightsInfoBean?) -> Unit) {

    override fun invoke(userRightsInfoBean: UserRightsInfoBean?) {
        if (userRightsInfoBean == null) {
            WorkerTipsBannerUtil.getInstance().removeSubscribeRecruitService()
            return
        } else {
            // 年度套餐和半年套餐都明确未购买时才继续判断，否则不展示
            if (userRightsInfoBean.recruitAnnualPlan?.hasBuy != false
                || userRightsInfoBean.recruitHalfAnnualPlan?.hasBuy != false) {
                // A missing plan object or a null hasBuy counts as not explicitly unbought.
                WorkerTipsBannerUtil.getInstance().removeSubscribeRecruitService()
                return
            }

            // 年度VIP到期时间为空时展示
            if (userRightsInfoBean.annualVip?.deadline.isNullOrBlank()) {
                WorkerTipsBannerUtil.getInstance().showSubscribeRecruitService()
                return
            }
        }

        // Both plans are unbought, but a VIP deadline is set.
        WorkerTipsBannerUtil.getInstance().removeSubscribeRecruitService()
    }
}
