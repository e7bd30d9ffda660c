package com.torlanex.jlongg.main.service

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.basic.json.JsonProxy
import com.jz.common.ActivityStackManager
import com.jz.common.AppGlobal
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.WeChatGroupConfigManager
import com.jz.common.utils.CallPhoneUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.torlanex.jlongg.main.util.ShareUtil
import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.torlanex.workimpl.util.WorkPublishWorkerCardUtil

/**
 * The app shell's actions for other parts' pages. A link of the form
 * `https://funcclick?open_type=native&open_path=/route` opens the route's page, `open_type=web` its `url`
 * (a path under the app's H5 host) in the app's web page. Publishing a worker card opens the card
 * page of the user's A/B group (WorkPublishWorkerCardUtil), real-name authentication its web page,
 * sharing the invitation the backend's share message through WeChat, the customer service dials the
 * hotline of the backend's customer-service configuration.
 */
class AppFuncCompatService : IAppFuncCompatService {

    override fun init(context: Context?) {}

    override fun actionStartBannerJump(activity: Activity?, bean: Any?) {
        (bean as? BannerInfoResult.MediasInfo)?.let { BannerJumpServiceUtil.start(it) }
    }

    override fun handleSchemeByApp(activity: Activity?, uri: Uri?) {
        uri ?: return
        when (uri.getQueryParameter("open_type")) {
            "native" -> uri.getQueryParameter("open_path")?.takeIf { it.isNotEmpty() }
                ?.let { ARouter.getInstance().build(it).navigation(activity) }
            "web" -> uri.getQueryParameter("url")?.let { handleWebView(activity, it) }
            else -> ARouter.getInstance().build(uri).navigation(activity)
        }
    }

    override fun handleWebView(activity: Activity?, url: String?) {
        if (url.isNullOrEmpty()) return
        if (url.startsWith("https://funcclick")) return handleSchemeByApp(activity, Uri.parse(url))
        H5Helper.openH5Page(activity, H5ParamsBean(if (url.startsWith("/")) H5_HOST + url else url))
    }

    override fun actionStartPublishWorker(activity: Activity?, type: Int, from: Int) {
        activity ?: return
        WorkPublishWorkerCardUtil.navigationPublishWorkerCard(activity, type, from)
    }

    override fun startRealNameAuth(activity: Activity?) = CommonH5NavigationUtil.jumpToRealNameAuthPage()

    override fun handleShare(activity: Activity?) {
        activity ?: return
        ShareUtil.getInstance().share(activity, SHARE_SCENE_INVITE, emptyMap())
    }

    override fun startCustomerService(page: String?) {
        val config = try {
            JsonProxy.instance().fromJson(WeChatGroupConfigManager().config, WechatCustomerConfigBean::class.java)
        } catch (e: Exception) {
            null
        }
        CallPhoneUtils.callPhone(ActivityStackManager.getTopActivity() ?: AppGlobal.getInstance().application, config?.customerTel)
    }

    /**
     * Whether the user's worker card is published, told by MineRepository right after it kept the fetched profile
     * (which holds it): nothing more to keep; fetching the profile again here would tell this again, without end.
     */
    override fun cvPublished(published: Boolean) = Unit

    /** The user's real-name state changed (1 verified). */
    override fun realNameAuth(verified: Int?) = UserManager.saveVerified(verified == 1, UserManager.getRealName())

    private companion object {
        const val H5_HOST = "https://h5.app.example"
        /** The backend's share message for inviting friends (the mine page's "invite_friend" cell). */
        const val SHARE_SCENE_INVITE = "invite_friend"
    }
}
