/*
 * Records a login. It emits a LoginEvent for the id through PointerCommit, then stores the same id
 * as the local user id, so the event goes out before the stored id is replaced.
 */
package com.daltato.pointer.function

import com.daltato.pointer.function.system.PointerPreseter
import com.daltato.pointer.point.impl.internal.LoginEvent
import kotlin.LazyThreadSafetyMode

/**
 * 描述：登录用户
 */
class PointerLogin private constructor() {
    companion object {
        val instance: PointerLogin by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerLogin()
        }
    }

    /**
     * 登录
     */
    fun login(loginId: String) {
        //跟踪登录事件
        PointerCommit.instance.emitter(LoginEvent(loginId))
        //本地初始化uid
        PointerPreseter.instance.initUserID(loginId)
    }
}
