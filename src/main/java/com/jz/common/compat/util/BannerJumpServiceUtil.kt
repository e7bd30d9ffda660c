package com.jz.common.compat.util

import com.alibaba.android.arouter.launcher.ARouter
import com.jz.common.AppGlobal
import com.jz.common.bean.MiniProgramBean
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Opens where a configured entry (banner, to-do) leads: an app page, a web page or a WeChat mini program. */
object BannerJumpServiceUtil {

    /** An app page by its route path. */
    @JvmStatic
    fun openPage(path: String) {
        if (path.isEmpty()) return
        ARouter.getInstance().build(path).navigation()
    }

    @JvmStatic
    fun openPageForWeb(url: String) {
        if (url.isEmpty()) return
        val context = AppGlobal.getInstance().topActivityOfStack ?: AppGlobal.getInstance().application
        H5Helper.openH5Page(context, H5ParamsBean(url), null)
    }

    @JvmStatic
    fun openMiniProgram(bean: MiniProgramBean) {
        val api = WXAPIFactory.createWXAPI(AppGlobal.getInstance().application, "YOUR_WECHAT_APP_ID")
        api.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = bean.appId.orEmpty()
            path = bean.page.orEmpty()
        })
    }

    /** Where a banner's picture leads: url_type 3 a mini program, else its web page, else its app page. */
    @JvmStatic
    fun start(mediasInfo: BannerInfoResult.MediasInfo?) {
        val media = mediasInfo ?: return
        when {
            media.url_type == 3 -> openMiniProgram(MiniProgramBean(media.android_appid, media.android_url))
            !media.url.isNullOrEmpty() -> openPageForWeb(media.url!!)
            else -> openPage(media.android_url.orEmpty())
        }
    }
}
