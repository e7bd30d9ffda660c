package com.torlanex.workimpl.util

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils

/** The worker list's marketing cards: one the recruiter closed stays away for the rest of that day. */
object MarketingCardTools {
    private const val STORE = "work_marketing_card"

    /** Whether the card [promotionKey] has cooled down (was not closed today), so it may show. */
    @JvmStatic
    fun cooled(promotionKey: String): Boolean {
        val until = DataStoreProxy.instance().getValue(promotionKey, 0L, STORE) ?: 0L
        return System.currentTimeMillis() >= until
    }

    @JvmStatic
    fun onMarketingCardClose(promotionKey: String) {
        DataStoreProxy.instance().putValue(promotionKey, DateUtils.getExpireTimeStamp(), STORE)
    }
}
