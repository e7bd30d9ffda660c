package com.torlanex.userimpl

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.google.gson.JsonObject
import com.jz.common.pay.wxapi.WXAPIConfig
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.wxapi.WXEntryActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiRequest
import server.StandInServer

// WeChat, an outside app, as a run meets it: installed on the phone, asked by the open SDK, answering on the app's
// WeChat entry page the way WeChat does (through the SDK's own message channel).

/** WeChat installed: its package with the signature the SDK checks for. */
internal fun installWeChat() {
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    @Suppress("DEPRECATION")
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        signatures = arrayOf(Signature(signature))
    })
    // The SDK handle an earlier test made keeps that test's application.
    WXAPIConfig.WXAPI = null
}

/** The compliance prompt before handing over to WeChat confirmed; answers the authorization the app asked WeChat for. */
internal fun weChatAsked(): SendAuth.Req {
    shadowOf(Looper.getMainLooper()).idle()
    ShadowDialog.getLatestDialog().findViewById<TextView>(com.jz.common.R.id.tv_compliance_confirm).performClick()
    var sent: Intent? = null
    waitFor("the request to WeChat") {
        shadowOf(UclientApplication.getInstance()).nextStartedActivity?.takeIf { it.component?.packageName == "com.tencent.mm" }?.also { sent = it } != null
    }
    return SendAuth.Req(sent!!.extras)
}

/** The WeChat user [unionId] agrees: WeChat's one-time code for the app (from the stand-in, WeChat's side). */
internal fun weChatCodeOf(unionId: String): String =
    StandInServer.shared.routes.find("POST", "standin/wechat/authorize")!!.handler.handle(
        ApiRequest("POST", StandInServer.HOST, "standin/wechat/authorize", emptyMap(), emptyMap(), emptyMap(),
            JsonObject().apply { addProperty("union_id", unionId) }, null)
    )!!.asJsonObject.get("code").asString

/** WeChat answers [req] with [code] on the app's entry page, as WeChat does; the entry page runs and closes. */
internal fun weChatAnswers(req: SendAuth.Req, code: String) {
    val app = UclientApplication.getInstance()
    val bundle = Bundle()
    SendAuth.Resp().apply { this.code = code; state = req.state; errCode = 0 }.toBundle(bundle)
    bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        content = "weixin://sendresp?appid=${WXAPIConfig.APP_ID}"
        this.bundle = bundle
    })
    var answer: Intent? = null
    waitFor("WeChat's answer") {
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == WXEntryActivity::class.java.name }?.also { answer = it } != null
    }
    val entry = org.robolectric.Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
    check(entry.isFinishing) { "the entry page stays open" }
    shadowOf(Looper.getMainLooper()).idle()
}

/** [phone]'s account bound to the WeChat user [unionId], as a first WeChat login and its phone binding leave it. */
internal fun weChatBoundAccount(phone: String, unionId: String) {
    fun call(path: String, body: JsonObject) = StandInServer.shared.routes.find("POST", path)!!.handler
        .handle(ApiRequest("POST", StandInServer.HOST, path, emptyMap(), emptyMap(), emptyMap(), body, null))
    call("service/auth/login", JsonObject().apply { addProperty("login_mode", 3); addProperty("code", weChatCodeOf(unionId)); addProperty("appid", "wx") })
    call("service/auth/vcode", JsonObject().apply { addProperty("phone", phone); addProperty("type", "bind") })
    call("service/auth/login", JsonObject().apply {
        addProperty("login_mode", 1); addProperty("tel", phone); addProperty("code", smsCode(phone)); addProperty("union_id", unionId); addProperty("appid", "wx")
    })
}
