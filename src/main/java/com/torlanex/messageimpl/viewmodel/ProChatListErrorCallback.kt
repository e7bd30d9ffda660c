/*
 * Error handler that swallows any throwable from the chat-list request, with no logging.
 */
package com.torlanex.messageimpl.viewmodel

internal object ProChatListErrorCallback : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        //忽略异常
    }
}
