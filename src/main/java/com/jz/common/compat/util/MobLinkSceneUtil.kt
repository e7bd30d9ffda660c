package com.jz.common.compat.util

import com.jz.common.compat.service.IMobLinkSceneService
import com.jz.scaffold.keel.service.ServiceHelper

/** The invite code the app was opened with (through the registered scene service; none without it). */
object MobLinkSceneUtil {

    @JvmStatic
    fun getInviteCode(): String? = ServiceHelper.getServiceProvider(IMobLinkSceneService::class.java)?.getInviteCode()
}
