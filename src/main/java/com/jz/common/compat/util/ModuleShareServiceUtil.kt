package com.jz.common.compat.util

import com.jz.common.bean.MiniProgramBean

/** Sharing-module actions other parts start. */
object ModuleShareServiceUtil {
    /** Opens the WeChat mini program [appId] at [path]. */
    @JvmStatic
    fun openMiniProgram(appId: String?, path: String?) {
        if (appId.isNullOrEmpty()) return
        BannerJumpServiceUtil.openMiniProgram(MiniProgramBean(appId, path.orEmpty()))
    }
}
