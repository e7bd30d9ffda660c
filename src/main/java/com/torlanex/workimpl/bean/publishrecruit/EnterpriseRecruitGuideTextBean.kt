package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** The figures of the enterprise-only publishing tips (days a post stays, workers one may chat with, beans it costs, VIP quotas). */
class EnterpriseRecruitGuideTextBean : Serializable {
    var jobValidity: Int? = null
    var singleJobContactWorkerNum: Int? = null
    var singleJobExpendBeanNum: Int? = null
    var vipCanContactWorkerNum: Int? = null
    var vipCanPubJobNumMin: Int? = null
    var vipCanPubJobNumMax: Int? = null

    /** The guide's own words, and how it is told: showType 1 a dialog (its title, text and tips title), else a toast. */
    var guideText: String? = null
    var showType: Int? = null
    var dialogTitle: String? = null
    var dialogGuideText: String? = null
    var dialogTipsTitle: String? = null
    /** 1 when publishing these work types costs beans. */
    var isBean: Int? = null

    fun isBeanType(): Boolean = isBean == 1
}
