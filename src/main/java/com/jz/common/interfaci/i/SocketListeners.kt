package com.jz.common.interfaci.i

/** Hears the long connection's raw frames and its state. */
interface OnMsgReceiveOrigin {
    fun onSocketOpen(status: Int?, message: String?)
    fun onMessageReceive(message: String?)
    fun onSocketClose(code: Int, reason: String?)
    fun onSocketError(t: Throwable?)
}

/** Chooses the frames (by command or action number; null when a frame has none) a receiver hears. */
fun interface MsgCmdFilter {
    fun filter(cmd: Int?): Boolean
}

/**
 * Hears the message module's socket events, already parsed: [action] the event's number (50 a sent
 * message's receipt, 52 read marks sent, 53 a recall, 55 the other side read mine, 70 new messages),
 * [success] whether the backend accepted it, [message] its data (messages as JgjMessageInfoPo).
 */
interface SocketMessageReceiveListener {
    fun onMessageReceive(success: Boolean?, action: Int?, message: Any?)
    fun onSocketOpen(code: Int?, reason: String?) {}
    fun onSocketError(t: Throwable?) {}
    fun onSocketClose(code: Int, reason: String?) {}
}
