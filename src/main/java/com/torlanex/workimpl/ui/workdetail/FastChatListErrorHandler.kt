/*
 * Swallows every Throwable, so a failed fast-chat list request has no visible effect.
 */
package com.torlanex.workimpl.ui.workdetail

internal object FastChatListErrorHandler : Function1<Throwable, Unit> {
    // 忽略请求失败
    override fun invoke(throwable: Throwable) {
    }
}
