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
}
