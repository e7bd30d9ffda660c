/*
 * Helpers for login flows. They hold a stored SDK app id and read a first-login flag from
 * DataStoreProxy. They also start WeChat authorization behind a compliance prompt. The
 * phone-number login page is opened through ARouter, after which the welcome page is closed
 * through the login service.
 */
package com.torlanex.userimpl.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.compat.service.ILoginService
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.jvm.JvmStatic

object LoginUtil {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * 山岩sdk appid
     */
    private var shanYanSDKAppId: String? = null

    /**
     * 是否首次登录标记
     */
    private fun getFirstLoginSign(): Boolean {
        // Reads the "package_first_login_sign" key from the "jlongg" store; it defaults to true
        // when nothing has been saved.
        return DataStoreProxy.instance().getValue("package_first_login_sign", true, "jlongg")
    }

    /**
     * 配置shanYanSDKAppId 供一键登录调用
     */
    @JvmStatic
    fun configShanYanSDKAppId(shanYanSDKAppId: String) {
        this.shanYanSDKAppId = shanYanSDKAppId
    }

    /**
     * The auth request is built only when WeChat is installed. It is sent only after the user
     * confirms the LOGIN compliance alert. A null context sends nothing and shows no toast.
     */
    fun sendWXLogin(context: Activity?) {
        val api = WXAPIConfig.getWXAPI()
        if (api != null && api.isWXAppInstalled) {
            val mReq = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                state = "wechat_login"
            }
            if (context != null){
                WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true).apply {
                    ComplianceAlertConfig.showIfNeeded(
                        context = context,
                        scene = ComplianceAlertConfig.Scene.LOGIN,
                        onConfirm = { sendReq(mReq) }
                    )
                }
            }

        } else {
            // This branch covers both a null API and WeChat not being installed.
            JgjCommonToast.instance().showLongToast(context,"请先安装微信应用", -3)
        }
    }

    private fun openPhoneNumberLoginPage(activity: Activity) {
        ARouter.getInstance()
            .build("/user_impl/ui/login/login_activity")
            .withString("START_LOGIN_TYPE", "START_LOGIN_PHONE_NUMBER")
            .navigation(activity)
        // The login page is opened before the welcome page is finished.
        finishWelcomePage(activity)
    }

    /**
     * The safe cast makes this a no-op when no provider is registered or the provider is not an
     * ILoginService.
     */
    private fun finishWelcomePage(activity: Activity?) {
        (ServiceHelper.getServiceProvider(ILoginService::class.java)
                as? ILoginService)?.finishWelcomePage(activity)
    }
}
