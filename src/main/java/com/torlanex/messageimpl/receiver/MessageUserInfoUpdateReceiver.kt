package com.torlanex.messageimpl.receiver

import com.torlanex.messageimpl.bean.UserInfoBean

/** Told (on a background thread) when the kept info of users a page registered for is loaded or changes. */
class MessageUserInfoUpdateReceiver(private val onUpdate: (List<UserInfoBean>) -> Unit) {
    fun onReceive(userInfos: List<UserInfoBean>) = onUpdate(userInfos)
}
