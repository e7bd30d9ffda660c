package com.jz.common.dialog.buydialog

import com.jz.common.bean.PayBatchAccountBean

/**
 * What the bean purchase dialog is for: the business [type] (its wording and the order's
 * business_type), the beans it costs and the user holds, the page it was opened on and the
 * business record it pays for. Made with [Builder].
 */
class BuyWorkBeanManager private constructor() {
    var type: Int = 0; private set
    var subType: Int = 0; private set
    var from: Int = 0; private set
    var consumeNum: Int = 0; private set
    var haveNum: Int = 0; private set
    var disCountNum: Int = 0; private set
    var flow_id: Int = 0; private set
    var business_id: String? = null; private set
    var page: String? = null; private set
    var title: String? = null; private set
    var contentText: String? = null; private set
    var repurchaseDiscountToken: String? = null; private set
    var groupName: String? = null; private set
    var ad_close_year: Int = 0; private set
    var accountBean: PayBatchAccountBean? = null; private set
    private var membership = 0

    /** 1 when the user is a member (the download and share wordings add a member line). */
    fun is_membership(): Int = membership

    class Builder {
        private val m = BuyWorkBeanManager()

        fun setType(type: Int) = apply { m.type = type }
        fun setSubType(subType: Int) = apply { m.subType = subType }
        fun setFrom(from: Int) = apply { m.from = from }
        fun setConsumeNum(num: Int?) = apply { m.consumeNum = num ?: 0 }
        fun setHaveNum(num: Int?) = apply { m.haveNum = num ?: 0 }
        fun setFlow_id(flowId: Int?) = apply { m.flow_id = flowId ?: 0 }
        fun setPage(page: String?) = apply { m.page = page }
        fun setTitle(title: String?) = apply { m.title = title }
        fun setContentText(text: String?) = apply { m.contentText = text }
        fun setRepurchaseDiscountToken(token: String?) = apply { m.repurchaseDiscountToken = token }
        fun build(): BuyWorkBeanManager = m
    }
}
