package com.jz.useri.arouter

import android.content.ActivityNotFoundException
import android.content.Intent
import com.jz.basic.log.LogProxy
import com.jz.common.AppGlobal
import com.jz.common.mamanger.UserManager

/** Opens pages for the user part's callers (mine page, find worker). */
object UserARouterNavigationUtils {

    /** The identity choice page (job seeker or recruiter), the work part's. */
    private const val CHOOSE_ROLE_ACTIVITY = "com.torlanex.workimpl.ui.activity.ChooseRolePlanBActivity"

    /** Opens the identity choice page, told the role now in use and whether the user has a worker card. */
    @JvmStatic
    fun openUserChooseRolePage() {
        val activity = AppGlobal.instance.topActivityOfStack ?: return
        val intent = Intent().setClassName(activity, CHOOSE_ROLE_ACTIVITY)
            .putExtra("beforeRole", UserManager.getUserRole())
            .putExtra("isHaveWorkCard", UserManager.isHaveUserCard())
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogProxy.instance().w("UserARouterNavigationUtils", "no identity choice page in this program")
        }
    }
}
