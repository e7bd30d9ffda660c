package com.torlanex.messageimpl.po

/** A chat partner's kept profile (table jgj_user_info), one row per user. */
class JgjUserInfoPo {
    var uid: Long? = null
    var userName: String? = null
    var headPic: String? = null
}
