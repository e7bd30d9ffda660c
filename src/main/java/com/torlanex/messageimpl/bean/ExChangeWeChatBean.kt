package com.torlanex.messageimpl.bean

/**
 * A WeChat number ready for an exchange: for a new request (isSend) or for agreeing to the other
 * side's request in messageBean.
 */
class ExChangeWeChatBean(
    val messageBean: MessageInfoBean?,
    val isSend: Boolean,
    val wechat: String?,
)
