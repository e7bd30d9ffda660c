package com.torlanex.workimpl.util

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils

/**
 * When the find-work list shows the row asking to complete a work type's career strengths: in
 * place [GUIDE_POSITION] of the list, unless the user closed it for that work type within the
 * last [CLOSE_DAYS] days.
 */
object CareerStrengthCompleteGuideManager {
    private const val STORE = "work_career_strength_guide"
    private const val GUIDE_POSITION = 3
    private const val CLOSE_DAYS = 3

    /** The list position to show the guide at, 0 while it is closed for [workTypeId]. */
    @JvmStatic
    fun shouldShowGuide(workTypeId: Long): Int {
        val until = DataStoreProxy.instance().getValue(workTypeId.toString(), 0L, STORE) ?: 0L
        return if (System.currentTimeMillis() < until) 0 else GUIDE_POSITION
    }

    @JvmStatic
    fun closeGuide(workTypeId: Long?) {
        workTypeId ?: return
        DataStoreProxy.instance().putValue(workTypeId.toString(), DateUtils.getAddCurrentTimeStamp(CLOSE_DAYS), STORE)
    }
}
