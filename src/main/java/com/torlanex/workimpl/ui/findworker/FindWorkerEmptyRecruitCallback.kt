/*
 * Decides whether the subscribe-recruit-service banner appears when the worker list has no data,
 * using the user's rights bean. The banner is shown only when both recruit plans report hasBuy as
 * false and the annual VIP deadline is null or blank; every other case, including a null bean,
 * removes it.
 */
package com.torlanex.workimpl.ui.findworker

import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.common.bean.UserRightsInfoBean

/**
 * 订阅招工专员：空数据时
 */
object FindWorkerEmptyRecruitCallback : ((UserRightsInfoBean?) -> Unit) {

    override fun invoke(userRightsInfoBean: UserRightsInfoBean?) {
        if (userRightsInfoBean == null) {
            WorkerTipsBannerUtil.getInstance().removeSubscribeRecruitService()
            return
        } else {
            // 年度套餐和半年套餐都明确未购买时才继续判断，否则不展示
            if (userRightsInfoBean.recruitAnnualPlan?.hasBuy != false
                || userRightsInfoBean.recruitHalfAnnualPlan?.hasBuy != false) {
                // Because the test is `!= false`, a null plan or a null hasBuy also lands here and
                // hides the banner.
                WorkerTipsBannerUtil.getInstance().removeSubscribeRecruitService()
                return
            }

            // 年度VIP到期时间为空时展示
            if (userRightsInfoBean.annualVip?.deadline.isNullOrBlank()) {
                WorkerTipsBannerUtil.getInstance().showSubscribeRecruitService()
                return
            }
        }

        // Reached when both plans are unbought but the annual VIP deadline is non-blank.
        WorkerTipsBannerUtil.getInstance().removeSubscribeRecruitService()
    }
}
