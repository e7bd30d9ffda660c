package com.torlanex.jlongg.main.bean

import java.io.Serializable

/** A chat message as the old app's pages take it (only what they read). */
class MessageBean : Serializable {
    /** The message's extra content (a shared QR code …). */
    var extend: MessageExtend? = null
}
