package com.torlanex.workimpl.util.recruit

import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.jz.worki.aroute.WorkARouteNavigationUtil

/**
 * Changing one of the user's published recruitments.
 */
object WorkModifyRecruitUtil {

    /**
     * Opens the publish page on the recruitment of the given detail: the page loads it by its pid
     * and publishing it again changes it in place. isHaveInfo: the detail was asked for to publish
     * a full or expired recruitment again (its information is kept as it is).
     */
    @JvmStatic
    @JvmOverloads
    fun actionModifyPublishRecruitmentActivity(data: WorkDetailRepo?, isHaveInfo: Boolean = false) {
        val pid = data?.project?.pid ?: return
        WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(pid = pid)
    }
}
