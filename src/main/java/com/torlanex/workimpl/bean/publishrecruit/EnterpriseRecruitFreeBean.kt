package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/**
 * What an enterprise recruiter may still publish for free or with its rights: aIsFree 1 when the
 * next post is free (aFreeNum left of aConfFreeNum, for freeDays), isVip 1 with pubVipNum VIP posts
 * left, annualConsumeNum posts of the annual plan (used when pubRightTypeToUse is 2), beanNum beans
 * given; pubAPopUp says which dialog to show before publishing.
 */
class EnterpriseRecruitFreeBean : Serializable {
    var aIsFree: Int? = null
    var aFreeNum: Int? = null
    var aConfFreeNum: Int? = null
    var freeDays: Int? = null
    var isVip: Int? = null
        @JvmName("getIsVipValue") get

    /** 1 when the user is a VIP (the page asks it so). */
    fun isVip(): Int? = isVip
    var pubVipNum: Int? = null
    var annualConsumeNum: Int? = null
    var pubRightTypeToUse: Int? = null
    var beanNum: Int? = null
    var pubAPopUp: Int? = null
}
