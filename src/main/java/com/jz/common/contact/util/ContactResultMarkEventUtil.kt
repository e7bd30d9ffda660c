/*
 * Reports the outcome of a contact attempt as one of two analytics events, chosen by the contact
 * category. Recruitment contacts send contactForeman with the pid, the page, a pay flag and card
 * details; all other categories send contactWorker with the uid. The operation type codes differ
 * between the two branches: APPLY is 3 for recruitment and 2 otherwise, and EXCHANGE_PHONE is the
 * reverse.
 */
package com.jz.common.contact.util

import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil

object ContactResultMarkEventUtil {
    /**
     * 联系结果的埋点
     */
    fun contactResultMarkEvent(data: ContactInterceptorChainBean, result: Boolean) {
        if (data.contactCategory == ContactCategoryEnum.RECRUITMENT) {
            // 1 拨打电话 3 投递 其余 2
            val operationType = when (data.contactType) {
                ContactTypeEnum.CALL -> 1
                ContactTypeEnum.APPLY -> 3
                ContactTypeEnum.EXCHANGE_PHONE -> 2
                else -> 2
            }
            AppMarKEventUtil.initialize()
                .contactForeman(
                    operationId = (data.contactConfigParamsBean?.pid ?: 0L).toInt(),
                    is_page = MarkCompatUtil.getMarKatPage(),
                    operationType = operationType,
                    pay_child = data.contactPreparationDataBean?.payType == 3,
                    is_success = result,
                    cardTips = data.contactConfigParamsBean?.markParams?.infoTagList?.firstOrNull(),
                    isTop = data.contactConfigParamsBean?.markParams?.isTop,
                    req_send_source = data.contactConfigParamsBean?.markParams?.features
                )
        } else {
            // 1 拨打电话 3 交换电话 其余 2
            val operationType = when (data.contactType) {
                ContactTypeEnum.CALL -> 1
                ContactTypeEnum.APPLY -> 2
                ContactTypeEnum.EXCHANGE_PHONE -> 3
                else -> 2
            }
            AppMarKEventUtil.initialize()
                .contactWorker(
                    operationId = (data.contactConfigParamsBean?.uid ?: 0L).toInt(),
                    operationType = operationType,
                    isSuccess = result
                )
        }
    }
}
