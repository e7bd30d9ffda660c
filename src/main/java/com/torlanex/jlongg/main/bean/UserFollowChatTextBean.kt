package com.torlanex.jlongg.main.bean

/** The follow-up chat texts the backend offers (`service/user/follow/chat/text`). */
class UserFollowChatTextBean {
    var content: List<String>? = null
}
