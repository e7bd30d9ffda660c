package com.torlanex.jlongg.crashhandler

import android.content.Intent
import android.util.Log
import com.jz.common.AppGlobal

/**
 * The app's answer to a crash, handed to the crash capture at start (PrivacySdkManager): a trace the
 * backend's configuration lists is swallowed; otherwise the page in front is recorded and, unless the
 * app crashed within the last 40 seconds, the app is started again from its launcher, whose main page
 * then reopens the recorded page (CrashHandlerUtil.restartLastOpenPage).
 */
class JgjCatchCrashExceptionHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val context = AppGlobal.getInstance().application
        if (CrashHandlerUtil.checkFilterStackTraceResult(context, Log.getStackTraceString(throwable))) {
            return
        }
        CrashHandlerUtil.saveLastOpenPageInfo()
        if (CrashHandlerUtil.onAppRestartSwitch()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(it)
            }
        }
    }
}
