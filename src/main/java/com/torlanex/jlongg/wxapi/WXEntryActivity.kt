package com.torlanex.jlongg.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jz.common.pay.wxapi.WXAPIConfig
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.torlanex.userimpl.ui.login.v2.LoginServiceDataBusManager

/**
 * WeChat's entry page (`<package>.wxapi.WXEntryActivity`, the page WeChat's open SDK answers the app on): WeChat
 * starts it with its answer, the SDK reads it, and an authorization's one-time code goes to the login and binding
 * services over [LoginServiceDataBusManager]. The page shows nothing and closes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (WXAPIConfig.getWXAPI()?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // A refused or cancelled authorization hands nothing on: the login page stays as it was.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            LoginServiceDataBusManager.postWXLoginResultData(resp.code)
        }
        finish()
    }
}
