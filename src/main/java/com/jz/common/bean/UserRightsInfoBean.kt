package com.jz.common.bean

import java.io.Serializable

/**
 * The user's paid rights as the backend reports them: the save-money package, quick-call and
 * unlimited-chat cards, the plans and the VIP year. Each right says whether it was bought and
 * until when it holds; the contact chain decides with it whether a contact is covered.
 */
class UserRightsInfoBean : Serializable {
    var economical: EconomicalBean? = null
    var quickCall: EconomicalBean? = null
    var unlimitedChat: EconomicalBean? = null
    var recruitAnnualPlan: EconomicalBean? = null
    var recruitHalfAnnualPlan: EconomicalBean? = null
    var annualVip: EconomicalBean? = null

    /** Beans that expire this month. */
    var thisMonthExpiredBeanNum: Int = 0

    /** The quick-call right that comes with publishing, and the enterprise VIP's call card. */
    var pubQuickCall: EconomicalBean? = null
    var enterVipFastPhoneCard: EconomicalBean? = null

    /** The beans the user holds (the mass-message page weighs a package's price against them). */
    var beansTotal: Int? = null
}

/** One paid right: bought or not, until when (ms), and what is left of it today. */
class EconomicalBean : Serializable {
    var haveBuy: Boolean = false
    var expireTime: Long? = null

    /** The A/B group of the offer shown when the right is missing ("a" or "b"). */
    var abTest: String? = null

    /** Whether the right was just given to a new user. */
    var isNew: Boolean? = null

    /** Calls left today, and calls added today. */
    var surplusCallTimesToday: Int? = null
    var surplusCallTimesAdded: Int? = null

    /** The packages of this right on offer. */
    var list: List<Any?>? = null

    /** Whether the right's promotion is running (the mine page shows its entry only then). */
    var isActivityEnable: Boolean? = null

    /** The recruit plans' "bought" flag and the annual VIP's end date as the find-worker banners read them. */
    var hasBuy: Boolean? = null
    var deadline: String? = null
}

/** The company's VIP level rights. */
class EnterpriseEquityBean : Serializable {
    /** VIP level, 0 for none. */
    var vip_level: Int? = null

    /** When the VIP ends (seconds), 0 when never bought. */
    var vip_expire_at: Int? = null

    /** Contacts of workers left in this period. */
    var surplus_contact_num: Int? = null

    /** Whether the company holds the VIP now. */
    @get:JvmName("isVipProperty")
    var is_vip: Boolean = false
    fun is_vip(): Boolean = is_vip

    /** Recruitments published as VIP in this period, and how many the VIP allows. */
    var vip_job_num: Int = 0
    var vip_conf_job_num: Int = 0

    /** 1 once the user was told the VIP recruitments are used up. */
    var notified: Int = 0

    /** Workers contacted today, and how many a day the VIP (conf) or the basic equity (base_conf) allows. */
    var daily_contact_worker_num: Int = 0
    var conf_contact_worker_num: Int = 0
    var base_conf_contact_worker_num: Int = 0
}
