package com.torlanex.workimpl.util

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.mamanger.UserManager

/**
 * The work module's small per-user marks in the data store. The competitive work type suggestion
 * is offered at most once a day per user: [readResumeCompetitiveWorkTypeRecommended] tells whether
 * it may be recommended now, [writeResumeCompetitiveWorkTypeRecommended] records that it was.
 */
object WorkStoreTools {
    private const val STORE = "work_store_tools"
    private const val KEY_COMPETITIVE_RECOMMENDED = "resume_competitive_work_type_recommended_"

    private fun competitiveKey() = KEY_COMPETITIVE_RECOMMENDED + UserManager.getUserId()

    @JvmStatic
    fun readResumeCompetitiveWorkTypeRecommended(): Boolean {
        val shownAt = DataStoreProxy.instance().getValue(competitiveKey(), 0L, STORE) ?: 0L
        return shownAt == 0L || !DateUtils.isToady(shownAt)
    }

    @JvmStatic
    fun writeResumeCompetitiveWorkTypeRecommended() {
        DataStoreProxy.instance().putValue(competitiveKey(), System.currentTimeMillis(), STORE)
    }
}
