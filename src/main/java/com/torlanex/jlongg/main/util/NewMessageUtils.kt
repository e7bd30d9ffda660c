package com.torlanex.jlongg.main.util

import com.jz.common.mamanger.UserManager
import com.torlanex.jlongg.main.bean.MessageBean

/** Old chat messages' helpers. */
object NewMessageUtils {
    /** Whether the signed-in user sent [message]. */
    @JvmStatic
    fun isMySendMessage(message: MessageBean?): Boolean =
        message?.msg_sender != null && message.msg_sender == UserManager.getUserId()
}
