package com.user

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.AppGlobal
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.scaffold.keel.service.ServiceHelper

/** Opens the user part's pages for the others. */
object UserARouteNavigationUtil {

    /** The page of the user's base info (avatar, name), owned by the profile part. */
    const val PATH_USER_BASE_INFO = "/user/base/info"

    private const val LOGIN_ACTIVITY = "com.torlanex.userimpl.ui.login.LoginActivity"

    @JvmStatic
    fun startLoginActivity() {
        val activity = AppGlobal.instance.topActivityOfStack ?: return
        // By name, so the navigation does not tie this util to the login page's class.
        activity.startActivity(Intent().setClassName(activity, LOGIN_ACTIVITY))
    }

    /** Shows an agreement (or any page of ours) in the web page. */
    @JvmStatic
    fun openPrivateH5Page(url: String?) {
        if (url.isNullOrEmpty()) return
        ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
            ?.handleWebView(AppGlobal.instance.topActivityOfStack, url)
    }

    @JvmStatic
    fun jumpToUserBaseInfoPage(activity: Activity, requestCode: Int) {
        ARouter.getInstance().build(PATH_USER_BASE_INFO).navigation(activity, requestCode)
    }
}
