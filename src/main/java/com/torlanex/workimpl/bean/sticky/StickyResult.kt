package com.torlanex.workimpl.bean.sticky

/** After sticking a recruitment: what to share (the recruitment, 0 none; its work type and city) and the page it came from. */
class StickyResult {
    var sharePid: Long = 0
    var shareWorkType: Int = 0
    var shareCityCode: String = ""
    var shareCityName: String = ""
    var fromPage: Int = 0

    /** 0: the annual package covered it; else it is to be paid. */
    var need_buy: Int = 0
    var annual_consumed: Int? = null

    /** To be paid: the beans the user holds and the purchase's flow id. */
    var surplus_bean: Int? = null
    var flow_id: Int? = null
}
