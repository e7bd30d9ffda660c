package com.torlanex.workimpl.bean.sticky

import java.io.Serializable

/** One of the worker's expected work places (the card's expect_addr): its city code and name. */
class ExpectAddress : Serializable {
    var code: String = ""
    var name: String? = null
}

/**
 * The worker's sticking (加急) as the backend prices it: beans it costs and the user holds, the
 * expiry before and after, the cities it already sticks in, and how many provinces/cities it takes.
 */
class StickyWorkerConfigBean : Serializable {
    var consumeNum: Int = 0
    var haveNum: Int = 0
    var oldExpire: String? = null
    var newExpire: String? = null
    var topArea: List<String?>? = null
    var stickConfig: StickConfig? = null

    class StickConfig : Serializable {
        var limitNum: LimitNum? = null
    }

    class LimitNum(var province: Int = 2, var city: Int = 3) : Serializable
}

/**
 * After sticking the card: needBuy 1 when beans are still to be bought (flowId names the purchase),
 * else where and for which work type the card now sticks.
 */
class StickyWorkerResult : Serializable {
    var needBuy: Int = 0
    var flowId: Int? = null
    var cityCode: String? = null
    var cityName: String? = null
    var workType: Long? = null
    var workName: String? = null
    var workLevel: Int = 0
}
