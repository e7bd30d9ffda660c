package com.torlanex.workimpl.manager

import com.jz.common.utils.cache

/**
 * The work module's small values kept on the phone (the app's data store): the enterprise
 * recruitment order number a purchase left for the next publish, and whether the sticky page's
 * guide has been shown.
 */
object WorkCacheManager {

    private var recruitsSn: String by cache("work_enterprise_recruits_sn", "")
    private var toppingRecruitGuideShown: Boolean by cache("work_topping_recruit_guide", false)

    /** The order number ("e_order_sn") the next enterprise publish carries; "" clears it. */
    @JvmStatic
    fun setEnterpriseRecruitsSn(sn: String?) {
        recruitsSn = sn ?: ""
    }

    @JvmStatic
    fun getEnterpriseRecruitsSn(): String? = recruitsSn

    /** Whether the sticky page's guide was shown before; reading it counts as showing it (once). */
    val toppingRecruitGuide: Boolean?
        get() = toppingRecruitGuideShown.also { if (!it) toppingRecruitGuideShown = true }
}
