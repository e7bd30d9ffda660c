package com.jz.common.interfaci

import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.common.bean.SocketCallback
import com.jz.common.bean.SocketReq
import com.jz.common.interfaci.i.MsgCmdFilter
import com.jz.common.interfaci.i.OnMsgReceiveOrigin
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * The app's long connection as other parts reach it (registered with ServiceHelper by the part
 * that holds the socket): sends frames and hands the raw frames to receivers, each through its
 * filter (none: every frame).
 */
interface IWebSocketController : IProvider {
    fun send(req: SocketReq, callback: SocketCallback?): Boolean
    fun registerReceiver(receiver: OnMsgReceiveOrigin, filter: MsgCmdFilter?)
    fun unregisterReceiver(receiver: OnMsgReceiveOrigin)
}

/** The long connection for pages: without a registered controller nothing is sent or heard. */
object WebSocketControlUtil {
    private fun controller() = ServiceHelper.getServiceProvider(IWebSocketController::class.java)

    @JvmStatic
    @JvmOverloads
    fun send(req: SocketReq, callback: SocketCallback? = null): Boolean =
        controller()?.send(req, callback) ?: false

    @JvmStatic
    @JvmOverloads
    fun registerReceiver(receiver: OnMsgReceiveOrigin, filter: MsgCmdFilter? = null) {
        controller()?.registerReceiver(receiver, filter)
    }

    @JvmStatic
    fun unregisterReceiver(receiver: OnMsgReceiveOrigin) {
        controller()?.unregisterReceiver(receiver)
    }
}
