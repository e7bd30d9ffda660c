package com.torlanex.jlongg.main.bean

import java.io.Serializable

/** The extra content of a [MessageBean]. */
class MessageExtend : Serializable {
    /** The address of a WeChat QR code picture sent in the chat. */
    var qr_code: String? = null

    /** The phone exchange's state. */
    var exchange_phone: Int = 0

    /** The sign-up a recommendation or application message is about, and the answers to it. */
    var sign_up_id: Int = 0
    var apply_for: Int? = null
    var apply_job: Int? = null
}
