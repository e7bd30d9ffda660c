package com.jz.common.utils.scheme

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jz.common.utils.BlockUtils

/**
 * Opens another app where it can be had: its page in the phone's app market, or, with no market
 * on the phone, its download page in the browser.
 */
object FallbackSchemeProcessor {

    @JvmStatic
    fun openAppInMarketWithFallback(context: Context, packageName: String, downloadUrl: String) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (start(context, market)) return
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun start(context: Context, intent: Intent): Boolean {
        if (intent.resolveActivity(context.packageManager) == null) return false
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * Opens the recruitment [pid] in the other app (YuPao: its launch page, handed the pid as the
     * detail pages take it); without that app, its market page or download page as BlockUtils offers it.
     */
    @JvmStatic
    fun launchYoPaoRecruitmentDetail(context: Context, pid: Long) {
        val launch = context.packageManager.getLaunchIntentForPackage(BlockUtils.PACKAGE_NAME_OF_YU_PAO)
        if (launch == null || !start(context, launch.putExtra("pid", pid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))) {
            BlockUtils.launchDaltaToWithFallback(context)
        }
    }
}
