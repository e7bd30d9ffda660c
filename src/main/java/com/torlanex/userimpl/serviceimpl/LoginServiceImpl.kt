package com.torlanex.userimpl.serviceimpl

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.basic.json.JsonProxy
import com.jz.common.AppGlobal
import com.jz.common.compat.service.ILoginService
import com.jz.common.interfaci.token.ITokenManager
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.userimpl.ui.login.v2.LoginResultBean

/**
 * What happens after a login answer (the user part's ILoginService): the user and the session
 * token are saved (UserManager, ITokenManager), then the pages that show the user are told with
 * the local broadcast "POST_LOGIN_SUCCESS" and the login-success data bus (CommonDataBusManager). An
 * answer without a user id or a token saves nothing.
 */
class LoginServiceImpl : ILoginService {

    override fun init(context: Context?) {
    }

    override fun syncData(json: String?) {
        if (json.isNullOrEmpty()) return
        val result = try {
            JsonProxy.instance().fromJson(json, LoginResultBean::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        val uid = result.uid ?: return
        val token = result.token?.takeIf { it.isNotEmpty() } ?: return
        val app = AppGlobal.instance.application
        ServiceHelper.getServiceProvider(ITokenManager::class.java)?.writeToken(app, token)
        UserManager.saveLoginUser(
            uid.toString(),
            role = result.role?.takeIf { it > 0 },
            phone = result.telephone,
            verified = (result.verified ?: 0) > 0,
            realName = result.realName,
            nickName = result.nickname,
            isNewUser = result.newUserFlag == 1,
            registerTime = result.registerTime,
        )
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("POST_LOGIN_SUCCESS"))
        CommonDataBusManager.postNotifyLoginSuccessDataBus(json)
    }

    override fun finishWelcomePage(activity: Activity?) {
        activity?.finish()
    }
}
