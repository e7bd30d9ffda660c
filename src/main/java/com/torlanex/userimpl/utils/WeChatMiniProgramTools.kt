/*
 * Launches a WeChat mini program from the appId and path in a YpMiniInfo. The request is sent only
 * after the user confirms the MINI_PROGRAM compliance alert, with defaults used for missing
 * values.
 */
package com.torlanex.userimpl.utils

import android.content.Context
import com.torlanex.userimpl.bean.YpMiniInfo
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.scaffold.extension.logE
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.jvm.JvmStatic

/**
 * 跳转打开微信小程序
 *
 */
object WeChatMiniProgramTools {

    /**
     *
     * @param context Context
     * @param data 微信小程序相关返回参数 appId path
     */
    @JvmStatic
    fun openWxMiniProgram(context: Context, data: YpMiniInfo?) {
        ComplianceAlertConfig.showIfNeeded(
            context = context,
            scene = ComplianceAlertConfig.Scene.MINI_PROGRAM,
            onConfirm = { doOpenWxMiniProgram(context, data) },
        )
    }

    private fun doOpenWxMiniProgram(context: Context, data: YpMiniInfo?) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        logE("=====openWxMiniProgram===11===${data?.appId},,${data?.path}")
        val req = WXLaunchMiniProgram.Req().apply {
            // orEmpty turns a null into "", and ifEmpty then substitutes the default id, so both
            // null and "" fall back.
            userName = data?.appId.orEmpty().ifEmpty { "YOUR_MINI_PROGRAM_ID" }// 填小程序原始id
            path = data?.path.orEmpty().ifEmpty { "/pages/index/index" }  //拉起小程序页面的可带参路径
        }
        logE("=====openWxMiniProgram==22====${req.userName},,${req.path}")
        // The Boolean returned by sendReq is ignored, so the caller gets no sign of whether the
        // launch succeeded.
        api.sendReq(req)
    }

}
