package com.torlanex.userimpl.serviceimpl

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.common.AppGlobal
import com.jz.common.compat.service.ILogoutService
import com.jz.common.interfaci.token.ITokenManager
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.userimpl.repo.MineRepository

/**
 * The user part's ILogoutService, the reverse of LoginServiceImpl: the session token, the kept user
 * and the user's cached profile go, so later calls carry no token and the pages show the signed-out
 * state; the pages that show the user are told with the local broadcast "login_out_success" and the
 * data bus's log-out notice.
 */
class LogoutServiceImpl : ILogoutService {

    override fun init(context: Context?) {
    }

    override fun logout() {
        val app = AppGlobal.instance.application
        ServiceHelper.getServiceProvider(ITokenManager::class.java)?.writeToken(app, null)
        UserManager.clear()
        MineRepository().clearCacheForUser()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("login_out_success"))
        CommonDataBusManager.postNotifyLoginOutDataBus()
    }
}
