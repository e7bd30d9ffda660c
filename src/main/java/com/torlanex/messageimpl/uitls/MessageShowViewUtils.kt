package com.torlanex.messageimpl.uitls

import com.jz.common.mamanger.UserManager

/** How a message shows in the chat: on the user's own side or the other's. */
object MessageShowViewUtils {
    fun isUserSelfSend(msgSender: Long?): Boolean = msgSender != null && msgSender.toString() == UserManager.getUserId()
}
