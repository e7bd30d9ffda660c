package com.jz.common.bean

import com.google.gson.annotations.SerializedName

/** The user's own to-do messages (service/user/self/todo/message): the answer holds the list, each entry one to-do. */
class UserSelfTodoBean {
    @SerializedName("list") var listData: List<UserSelfTodoBean>? = null

    @SerializedName("id") var id: Int = 0
    @SerializedName("title") var title: String? = null
    @SerializedName("content") var content: String? = null
    /** 1 an app page, 2 a web page, 3 a mini program. */
    @SerializedName("jump_type") var jumpType: Int = 0
    /** A UserTodoJumpConfig as JSON. */
    @SerializedName("jump_config") var jumpConfig: String? = null
}
