package com.jz.common.utils.dialogqueue

/**
 * The newcomer gift pack (新人礼包): whether the user has received it, its items and the test
 * group the user is in.
 */
class CheckFactorNewGiftBean {
    var isReceive: Boolean = false
    var abTest: String? = null
    var list: List<GiftItem>? = null

    /** One item: 1 work beans (num of them), 2 a discount coupon (num in tenths), 3 another privilege. */
    class GiftItem {
        var id: Int = 0
        var num: Int? = null
        var isUsed: Boolean? = null
    }

    // workrepo: what the check answers besides (checkFactorNewGift): whether to pop up (push) or
    // show the banner (showBanner 1), the user's kind, when the gift expires, whether the activity runs.
    var push: Boolean? = null
    var showBanner: Int? = null
    var userType: Int? = null
    var expireTime: Long? = null
    var activityValid: Boolean = false
}
