package com.torlanex.jlongg.main.bean

import java.io.Serializable

/** The extra content of a [MessageBean]. */
class MessageExtend : Serializable {
    /** The address of a WeChat QR code picture sent in the chat. */
    var qr_code: String? = null
}
