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

    /** The publish page (by class name: it is the publishing part's page). */
    private const val POST_JOB_PAGE = "com.torlanex.workimpl.ui.activity.PostJobActivity"

    /** Opens the publish page on [snapshot] as [action] (1 new, 2 modify), with the free changes left. */
    private fun openPostJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot, action: Int, freeModifyTotal: Int? = null) {
        val context = com.jz.common.ActivityStackManager.getTopActivity() ?: com.jz.basic.BasicRuntime.application()
        val intent = android.content.Intent().setComponent(android.content.ComponentName(context.packageName, POST_JOB_PAGE))
            .putExtra("snapshots", snapshot).putExtra("action", action)
        freeModifyTotal?.let { intent.putExtra("free_modify_count", it) }
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    /** Publishes the recruitment's content as a new one (the form filled from [snapshot]). */
    @JvmStatic
    fun actionNewJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot) = openPostJob(snapshot.copy(id = null), 1)

    /** Publishes a closed company recruitment again: the form on [snapshot], posted as new with its id. */
    @JvmStatic
    fun actionRenewJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot) = openPostJob(snapshot, 1)

    /** Changes the recruitment of [snapshot]; [modifyUpper]: the free changes allowed (null unknown). */
    @JvmStatic
    fun actionModifyJob(snapshot: com.torlanex.workimpl.bean.bean.PostJobSnapshot, modifyUpper: Int?) = openPostJob(snapshot, 2, modifyUpper)
}
