package com.torlanex.messageimpl.po

/** A chat partner's kept online status (table user_online_status), one row per user. */
class UserOnlineStatusPo {
    var uid: Long? = null
    var onlineStatus: Int? = null
    var updateTime: Long? = null
}
