package com.torlanex.messageimpl.bean

import com.torlanex.messageimpl.po.JgjUserInfoPo

/** A chat partner's profile as the chat page shows it. */
class UserInfoBean {
    var uid: Long? = null
    var userName: String? = null
    var headPic: String? = null

    companion object {
        fun createFromPo(po: JgjUserInfoPo): UserInfoBean = UserInfoBean().apply {
            uid = po.uid
            userName = po.userName
            headPic = po.headPic
        }
    }
}
