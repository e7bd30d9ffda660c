package com.torlanex.jlongg.main.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jz.common.ActivityStackManager
import com.jz.worki.iservice.IFindWorkerService
import com.torlanex.jlongg.main.util.ShareUtil
import com.torlanex.messageimpl.ui.activity.MessageViewImageActivity
import org.json.JSONObject

/**
 * What the find-worker pages ask of the app: sharing a recruitment (the backend's share message for
 * it, sent through WeChat) and the picture viewer.
 */
class FindWorkerService : IFindWorkerService {

    override fun init(context: Context?) {}

    /** Both are a recruitment's project as JSON; the published one is shared, else the find-worker page's. */
    override fun doShareAction(publishedShare: Any, findWorkerShare: Any) {
        val pid = pidOf(publishedShare) ?: pidOf(findWorkerShare) ?: return
        shareRecruitment(ActivityStackManager.getTopActivity() ?: return, pid)
    }

    override fun doShowBigImages(activity: Activity, urls: ArrayList<String>, position: Int) {
        activity.startActivity(
            Intent(activity, MessageViewImageActivity::class.java)
                .putStringArrayListExtra("image_urls", urls)
                .putExtra("current_position", (position - 1).coerceIn(0, (urls.size - 1).coerceAtLeast(0)))
        )
    }

    companion object {
        /** The backend's share message for a recruitment. */
        const val SHARE_SCENE_RECRUITMENT = "recruitment"

        /** A recruitment's pid in its project's JSON (pid, else id), or null. */
        fun pidOf(projectJson: Any?): Long? {
            val json = (projectJson as? String)?.takeIf { it.isNotBlank() } ?: return null
            val project = try {
                JSONObject(json)
            } catch (e: Exception) {
                return null
            }
            return project.optLong("pid").takeIf { it > 0 } ?: project.optLong("id").takeIf { it > 0 }
        }

        fun shareRecruitment(activity: Activity, pid: Long) =
            ShareUtil.getInstance().share(activity, SHARE_SCENE_RECRUITMENT, mapOf("pid" to pid.toString()))
    }
}
