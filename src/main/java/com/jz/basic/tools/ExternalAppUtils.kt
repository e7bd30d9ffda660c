package com.jz.basic.tools

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object ExternalAppUtils {
    private const val WECHAT_PACKAGE = "com.tencent.mm"

    /** Opens WeChat; false when it is not installed (nothing is opened then). */
    @JvmStatic
    fun openWechatApp(context: Context?): Boolean {
        context ?: return false
        val intent = context.packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE) ?: return false
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
