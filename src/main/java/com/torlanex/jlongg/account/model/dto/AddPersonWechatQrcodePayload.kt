package com.torlanex.jlongg.account.model.dto

/** A project's WeChat invitation: [buffer] is the link its QR code holds. */
data class AddPersonWechatQrcodePayload(val buffer: String?)
