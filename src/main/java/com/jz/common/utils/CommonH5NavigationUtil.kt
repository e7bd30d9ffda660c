package com.jz.common.utils

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.jz.common.AppGlobal
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean

/**
 * Opens the backend's H5 pages (payment, rights, certification, cards…) from anywhere: each on the
 * app's web host, in the page now on top. Pages that report back ([onBack]) call it when the user
 * returns.
 */
object CommonH5NavigationUtil {
    /** The host of the app's H5 pages. */
    const val H5_HOST = "https://h5.app.example/"

    private fun url(path: String, vararg query: Pair<String, Any?>): String {
        val b = Uri.parse(H5_HOST).buildUpon().appendEncodedPath(path)
        for ((k, v) in query) if (v != null) b.appendQueryParameter(k, v.toString())
        return b.build().toString()
    }

    private fun open(url: String, onBack: (() -> Unit)? = null) {
        val context = AppGlobal.getInstance().topActivityOfStack ?: AppGlobal.getInstance().application
        val callback = onBack?.let { ActivityResultCallback<ActivityResult> { _ -> it() } }
        H5Helper.openH5Page(context, H5ParamsBean(url), callback)
    }

    // ---- cards ----

    /** The user's own resume card. */
    @JvmStatic
    fun jumpToUserCard() = open(url("user/card"))

    @JvmStatic
    fun jumpToMyCardEdit() = open(url("user/card/edit"))

    /** Another user's card; [query] is the page's query (e.g. "uid=1"). */
    @JvmStatic
    fun jumpToOtherUserCard(query: String?, uid: Any?) {
        val q = query?.takeIf { it.isNotEmpty() } ?: "uid=$uid"
        open(url("user/card/other") + "?" + q)
    }

    // ---- certification ----

    @JvmStatic
    fun jumpToRealNameAuthPage() = open(url("user/realname/auth"))

    @JvmStatic
    @JvmOverloads
    fun jumpToEnterpriseAuthPage(onBack: (() -> Unit)? = null) = open(url("user/certification/form"), onBack)

    /** The company certification in review. */
    @JvmStatic
    @JvmOverloads
    fun jumpToEnterpriseAuthingPage(onBack: (() -> Unit)? = null) = open(url("user/certification/progress"), onBack)

    @JvmStatic
    fun jumpToVerificationCheckPage(type: Int, backLocation: String?) =
        open(url("user/verification/check", "type" to type, "forward" to backLocation))

    /** The licences and permissions page; 1 the user agreement, 2 the privacy policy. */
    @JvmStatic
    fun jumpToWatchLicensePermission(type: Int) = open(url("protocol/license", "type" to type))

    // ---- paying (the payment pages decide; nothing here grants anything) ----

    /** Bean recharge; [source] is where from, [needBeans] how many are missing; [onBack] when the user returns. */
    @JvmStatic
    @JvmOverloads
    fun jumpToChargeBean(source: Int, needBeans: Int? = null, onBack: (() -> Unit)? = null) =
        open(url("user/bean/payment", "source" to source, "need" to needBeans), onBack)

    @JvmStatic
    fun jumpToChargeBean2(source: Int) = open(url("user/bean/payment/v2", "source" to source))

    /** Recharge or VIP for publishing a job of [workTypeIds]; [onBack] when the user returns. */
    @JvmStatic
    @JvmOverloads
    fun jumpToChargeBeanAndVip(
        workTypeIds: String?,
        specialId: Any?,
        activeVipTab: Boolean = false,
        onBack: (() -> Unit)? = null,
    ) = open(
        url("enterprise/middle/charge", "work_type" to workTypeIds, "special_id" to specialId, "tab" to if (activeVipTab) "vip" else "bean"),
        onBack
    )

    @JvmStatic
    @JvmOverloads
    fun jumpToBusinessBuyVipPage(specialId: Any? = null, workType: Any? = null) =
        open(url("enterprise/vip/buy", "special_id" to specialId, "work_type" to workType))

    @JvmStatic
    fun jumpToBusinessEquityPage() = open(url("enterprise/equity"))

    @JvmStatic
    fun jumpToEnterpriseEquity() = open(url("enterprise/area/worker"))

    @JvmStatic
    fun jumpToEnterpriseHome() = open(url("enterprise/home"))

    @JvmStatic
    fun jumpToEconomicalPage() = open(url("user/economical/package"))

    @JvmStatic
    fun jumpToPhonePackage() = open(url("user/phone/package"))

    @JvmStatic
    fun jumpToInfiniteChatPackage() = open(url("user/chat/unlimited"))

    @JvmStatic
    fun jumpToCallMoreTimesPage() = open(url("user/call/times"))

    @JvmStatic
    fun jumpToGroupBombPage(pid: Int) = open(url("enterprise/group/bomb", "pid" to pid))

    // ---- job pages ----

    @JvmStatic
    fun jumpToWatchUserRecruit(pid: Int, backLocation: String?) =
        open(url("recruit/watch/users", "pid" to pid, "forward" to backLocation))

    @JvmStatic
    fun jumpToWatchUserScan(pid: Int, backLocation: String?) =
        open(url("recruit/scan/users", "pid" to pid, "forward" to backLocation))

    @JvmStatic
    fun jumpToComplaintPage(pid: Any?, type: Int, isContactReport: Int, tab: Any?, cityCode: String?) =
        open(url("recruit/complaint", "pid" to pid, "type" to type, "is_contact_report" to isContactReport, "tab" to tab, "city" to cityCode))

    @JvmStatic
    fun jumpToCompensatePage(workIds: Any?, cityCode: Any?) =
        open(url("recruit/compensate", "work" to workIds, "city" to cityCode))

    @JvmStatic
    fun jumpToWorkRecommend() = open(url("recruit/recommend"))

    @JvmStatic
    fun jumpToNewWorkRecommend(count: Any?, workTypeCode: String?, cityCode: String?) =
        open(url("recruit/recommend/new", "count" to count, "work" to workTypeCode, "city" to cityCode))

    @JvmStatic
    fun jumpToDailyPage(forward: String?) = open(url("recruit/daily", "forward" to forward))

    @JvmStatic
    fun jumpToReliablePage(forward: String?) = open(url("recruit/reliable", "forward" to forward))

    // ---- other ----

    @JvmStatic
    fun jumpToActivityLotteryPage() = open(url("activity/lottery"))

    @JvmStatic
    fun jumpToIntegralHome() = open(url("user/integral"))

    @JvmStatic
    fun jumpToJoinNativeGroupPage() = open(url("wechat/group/native"))

    @JvmStatic
    fun jumpToPrivatePhoneHelpPage() = open(url("help/private/phone"))

    /** Any page by its full address. */
    @JvmStatic
    fun jumpToWebView(url: String?) {
        url?.takeIf { it.isNotEmpty() }?.let { open(it) }
    }

    /** Any page by its full address, for [activity]'s result with request code 0. */
    @JvmStatic
    fun jumpToWebViewForResult(activity: Activity?, url: String?) =
        H5Helper.openH5PageForResult(activity, H5ParamsBean(url), 0)

    /** Any page by its full address; its result is handed to [result] when it closes. */
    @JvmStatic
    fun jumpToWebViewForResult(activity: Activity?, url: String?, result: (androidx.activity.result.ActivityResult) -> Unit) =
        H5Helper.openH5Page(activity, H5ParamsBean(url)) { result(it) }
}
