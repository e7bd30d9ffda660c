package com.torlanex.workimpl.ui.publishrecruit.activity

import android.app.Activity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.torlanex.workimpl.bean.workdetail.WorkTypeProperty
import com.torlanex.workimpl.repo.WorkTypeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tells the user when the recruitment's work type is no longer in the work type tree (taken
 * offline), so it must be chosen again before publishing. Call off the main thread.
 */
internal suspend fun WorkTypeProperty?.judgeWorkTypeOffline(activity: Activity) {
    val id = this?.work_type_id?.toLong()?.takeIf { it > 0 } ?: return
    if (WorkTypeService(activity).queryWorkTypeByIds(listOf(id)).isNullOrEmpty()) {
        withContext(Dispatchers.Main) {
            if (!activity.isFinishing) JgjCommonToast.instance().showShortToast(activity, "该工种已下线，请重新选择工种", -2)
        }
    }
}
