package com.torlanex.jlongg.main.service

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean

/**
 * The app shell's actions for other parts' pages. A link of the form
 * `https://funcclick?open_type=native&open_path=/route` opens the route's page, `open_type=web` its `url`
 * (a path under the app's H5 host) in the app's web page. The publish-worker, real-name, share and
 * customer-service pages are not in the program yet: those actions open nothing.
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

    override fun actionStartPublishWorker(activity: Activity?, type: Int, from: Int) {}
    override fun startRealNameAuth(activity: Activity?) {}
    override fun handleShare(activity: Activity?) {}
    override fun startCustomerService(page: String?) {}
    override fun cvPublished(published: Boolean) {}
    override fun realNameAuth(verified: Int?) {}

    private companion object {
        const val H5_HOST = "https://h5.app.example"
    }
}
