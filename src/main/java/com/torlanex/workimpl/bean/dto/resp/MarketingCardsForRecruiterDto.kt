package com.torlanex.workimpl.bean.dto.resp

import java.io.Serializable

/**
 * A marketing card the backend offers a recruiter in the worker list (e.g. promotionKey
 * "ComboBomb", "FreshPosition", "PinnedPosition"): enable 1 turns it on, availableCount is what
 * the recruiter still has of the promoted right; the urls are where a tap leads (by urlType).
 */
class MarketingCardsForRecruiterDto : Serializable {
    var promotionKey: String? = null
    var enable: Int? = null
    var availableCount: Int? = null
    var imgUrl: String? = null
    var url: String? = null
    var urlType: Int? = null
    var h5Url: String? = null
    var androidUrl: String? = null
    var iosUrl: String? = null

    /** The page the backend answers: {"list": [...]}. */
    class ListResp : Serializable {
        var list: List<MarketingCardsForRecruiterDto?>? = null
    }
}
