package com.torlanex.jlongg.main.bean

/** What a recommendation rests on: the work types and cities (comma separated) and the recruitment. */
class RecommendWorkerBasis {
    var workTypes: String? = null
    var cities: String? = null
    var pid: Long? = null
}

/** A sign-up message whose state changed. */
class WorkSignUpHandleBean(val messageBean: MessageBean)

/** A WeChat id to exchange. */
class ExChangeWechatBean(var wechat: String = "")

/** The backend's check of a work-card exchange, with the state asked for and the message it answers. */
class CheckUserExchangeWorkCard {
    var status: Int = 0
    var message: MessageBean? = null
}

/** When the publish guide was first shown today and how many times. */
class UserGuidePublishTimeBean(var showGuideTime: Long, var showGuideCount: Int)
