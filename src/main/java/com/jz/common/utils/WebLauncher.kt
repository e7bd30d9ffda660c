/*
 * Builds URLs on one fixed H5 host and opens them through H5Helper.openH5Page, in most cases with
 * an optional result callback. Most public launchers hand a path to launchH5Page, which adds a
 * forward query parameter only when one is given. The three agreement launchers go through
 * launchProtocol, which puts an id from AgreementId under the helpid key of the shared protocol
 * path and passes null where the others pass a callback. The remaining launchers build their own
 * URI so they can add extra query parameters, such as a recharge shortfall, enterprise and
 * work-type ids, or fixed flags. Path and AgreementId hold the path segments and ids these
 * builders share.
 */
package com.jz.common.utils

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.net.toUri
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean

object WebLauncher {

    /**
     * Appended with appendEncodedPath, so each value is inserted as written, and its slashes
     * become separate path segments.
     */
    private object Path {
        const val AGREEMENT = "protocol/common" //单独的的协议

        const val RECHARGE_BEAN = "user/bean/payment" // 老板充值页面

        const val RECHARGE_BEAN_AND_SUBSCRIBE_VIP = "enterprise/middle/charge" //充值+开通vip
        const val COMPANY_AUTHENTICATION_FOR_POST_JOB = "user/certification/form" //发布职位时的企业单位基础信息,hideBusinessLicenseEntry=1 隐藏营业执照补充入口
        const val ADDITION_COMPANY_INFO = "user/certification/addition" //企业资质补充信息
        const val ADDITION_BUSINESS_COPE = "user/certification/addition/material" //企业经营范围补充信息
    }

    /**
     * KEY is the query name, and the other constants are the values that launchProtocol sends
     * under it.
     */
    private object AgreementId {
        const val KEY = "helpid"
        const val VALUE_ADDED_SERVICES_AGREEMENT = "478" //增值服务协议
        const val PUBLISH_RECRUITMENT_HELPER_CENTER = "223" //发中介帮助中心
        const val PUBLISH_RECRUITMENT_RULE = "465" //发中介规范
    }

    private fun launchProtocol(context: Context, id: String) {
        val path = "https://h5.app.example/"
            .toUri()
            .buildUpon()
            .appendEncodedPath(Path.AGREEMENT)
            .appendQueryParameter(AgreementId.KEY, id)
            .build()
            .toString()

        val fixedH5Params = H5ParamsBean()
        fixedH5Params.h5Url = path
        H5Helper.openH5Page(context, fixedH5Params, null)
    }

    private fun launchH5Page(
        context: Context,
        path: String,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        val uri = "https://h5.app.example/"
            .toUri()
            .buildUpon()
            .appendEncodedPath(path)

        // Only null is skipped here; unlike launchRechargeBean, a blank forward is still appended.
        // appendQueryParameter percent-encodes the value, so a full URL can be passed as forward.
        forward?.let { uri.appendQueryParameter("forward", it) }

        val h5Params = H5ParamsBean(uri.build().toString())
        H5Helper.openH5Page(context, h5Params, activityResult = activityResult)
    }

    /**
     * 刷新卡购买页面
     */
    @JvmStatic
    fun launchRefreshCardPurchasePage(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        // Uses the same path as launchRefresh, but calls appendQueryParameter for forward every
        // time, even when forward is null, instead of skipping it as launchH5Page does.
        val path = "https://h5.app.example/"
            .toUri()
            .buildUpon()
            .appendEncodedPath("activity/jobRefresh")
            .appendQueryParameter("forward", forward)
            .build()
            .toString()

        val h5Params = H5ParamsBean()
        h5Params.h5Url = path
        // The callback is passed by position here, while launchH5Page passes it by name.
        H5Helper.openH5Page(context, h5Params, activityResult)
    }

    /**
     * 增值服务协议页面
     */
    fun launchValueAddedServicesAgreement(context: Context) {
        launchProtocol(context, AgreementId.VALUE_ADDED_SERVICES_AGREEMENT)
    }

    /**
     * 打开老板端发中介帮助中心页面
     */
    fun launchPublishRecruitmentHelpCenter(context: Context) {
        launchProtocol(context, AgreementId.PUBLISH_RECRUITMENT_HELPER_CENTER)
    }

    /**
     * 打开老板端发中介规范页面
     */
    fun launchPublishRecruitmentRule(context: Context) {
        launchProtocol(context, AgreementId.PUBLISH_RECRUITMENT_RULE)
    }

    /**
     * 年度规划
     */
    fun launchRecruitAnnualPlan(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "activity/annual", forward, activityResult)
    }

    /**
     * 招工大盘
     */
    fun launchRecruitmentDashboard(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "user/hiring", forward, activityResult)
    }

    /**
     * 开通中介版
     */
    fun launchRecruitVip(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "enterprise/middle", forward, activityResult)
    }

    /**
     * 打开半年规划页面
     */
    fun launchRecruitHalfAnnualPlan(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "activity/annual/half", forward, activityResult)
    }

    /**
     * 快招
     */
    fun launchFastCall(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "activity/phonePackage", forward, activityResult)
    }

    /**
     * 无限畅聊
     */
    fun launchUnlimitedCall(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "activity/infiniteChatPackage", forward, activityResult)
    }

    /**
     * 群发专属招工信息
     */
    fun launchBulkSending(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "groupMessage", forward, activityResult)
    }

    /**
     * 到期刷新
     */
    fun launchRefresh(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        // Same path as launchRefreshCardPurchasePage, but a null forward adds no parameter.
        launchH5Page(context, "activity/jobRefresh", forward, activityResult)
    }

    /**
     * 实名认证
     */
    fun launchRealNameAuthentication(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "user/certification/realname", forward, activityResult)
    }

    /**
     * 直聘币充值
     *
     * @param from 1表示充值界面直聘币不够的时候引导到充值页，
     *
     * @param forward 跳转链接地址
     *
     * @param lottery true-表示进入到充值页面弹出抽奖提示语句【开通专业会员将赠送抽奖机会，不低于超级会员，最低享受白银会员优惠价】
     *
     * @param shortfall 缺口差多少币，最低x币起充
     */
    fun launchRechargeBean(
        context: Context,
        from: Int? = null,
        forward: String? = null,
        lottery: Boolean? = false,
        shortfall: Int? = null,
        activityResult: ActivityResultCallback<ActivityResult>? = null,
    ) {
        // Parameters are added in the order from, forward, lottery, needNum. from is added when
        // non-null, forward only when non-blank, and lottery whenever it is non-null. Because
        // lottery defaults to false, lottery=false is sent unless the caller passes null. A
        // shortfall is sent as needNum only when positive, so launchRechargeBean(ctx, from = 1,
        // shortfall = 30) yields user/bean/payment?from=1&lottery=false&needNum=30.
        val uri = "https://h5.app.example/"
            .toUri()
            .buildUpon()
            .appendEncodedPath(Path.RECHARGE_BEAN)

        if (from != null) {
            uri.appendQueryParameter("from", from.toString())
        }

        forward?.takeIf { it.isNotBlank() }?.let { uri.appendQueryParameter("forward", it) }

        if (lottery != null) {
            uri.appendQueryParameter("lottery", lottery.toString())
        }

        shortfall?.takeIf { it > 0 }?.let {
            uri.appendQueryParameter("needNum", it.toString())
        }

        val h5Params = H5ParamsBean(uri.build().toString())
        H5Helper.openH5Page(context, h5Params, activityResult = activityResult)
    }

    fun launchRechargeBeanAndSubscribeVip(
        context: Context,
        forward: String?,
        subarea: Long?,
        workTypeIds: Collection<Long>?,
        defaultIsVip: Boolean,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        // All four parameters are passed to appendQueryParameter even when their values are null.
        // subarea is sent as enterprise_id, and the work type ids are joined with commas before
        // encoding, so [3, 7] becomes "3,7".
        val uri = "https://h5.app.example/"
            .toUri()
            .buildUpon()
            .appendEncodedPath(Path.RECHARGE_BEAN_AND_SUBSCRIBE_VIP)
            .appendQueryParameter("forward", forward)
            .appendQueryParameter("enterprise_id", subarea?.toString())
            .appendQueryParameter("work_type", workTypeIds?.joinToString(","))
            .appendQueryParameter("defaultIsVip", defaultIsVip.toString())
            .build()

        val h5Params = H5ParamsBean(uri.toString())
        H5Helper.openH5Page(context, h5Params, activityResult = activityResult)
    }

    /**
     * 企业/单位认证
     */
    fun launchCompanyAuthentication(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        // This path is the shared prefix of the other certification paths but opens its own page.
        launchH5Page(context, "user/certification", forward, activityResult)
    }

    /**
     * 企业资质补充页面
     */
    fun launchAdditionCompanyInfo(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        // Uses the Path constant rather than an inline string.
        launchH5Page(context, Path.ADDITION_COMPANY_INFO, forward, activityResult)
    }

    /**
     * 企业经营范围
     */
    fun launchAdditionBusinessScope(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, Path.ADDITION_BUSINESS_COPE, forward, activityResult)
    }

    /**
     * 企业认证状态
     */
    fun launchCompanyAuthenticationStatus(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        launchH5Page(context, "user/certification/result", forward, activityResult)
    }

    /**
     * 发布职位时的企业单位认证
     */
    fun launchCompanyAuthenticationForPostJob(
        context: Context,
        forward: String?,
        activityResult: ActivityResultCallback<ActivityResult>?,
    ) {
        // forward is passed to appendQueryParameter whether or not it is null, and the extra flag
        // is always set to "1".
        val uri = "https://h5.app.example/"
            .toUri()
            .buildUpon()
            .appendEncodedPath(Path.COMPANY_AUTHENTICATION_FOR_POST_JOB)
            .appendQueryParameter("forward", forward)
            .appendQueryParameter("hideBusinessLicenseEntry", "1")
            .build()

        val h5Params = H5ParamsBean(uri.toString())
        H5Helper.openH5Page(context, h5Params, activityResult = activityResult)
    }

    /**
     * 优惠套餐(直聘币兑换vip)
     *
     *@param [hasDiscount] -强制展示为优惠套餐，true是优惠套餐
     */
    fun launchDiscountPackage(
        context: Context,
        forward: String? = null,
        hasDiscount: String? = null,
        activityResult: ActivityResultCallback<ActivityResult>? = null,
    ) {
        // Both optional parameters are added only when non-null; hasDiscount is sent verbatim as a
        // string, and a blank forward is still appended.
        val uri = "https://h5.app.example/"
            .toUri()
            .buildUpon()
        uri.appendEncodedPath("activity/promoPackage")

        forward?.let { uri.appendQueryParameter("forward", it) }

        hasDiscount?.let { uri.appendQueryParameter("hasDiscount", it) }

        val h5Params = H5ParamsBean(uri.build().toString())
        H5Helper.openH5Page(context, h5Params, activityResult = activityResult)
    }
}
