package com.jz.common.bean

import com.google.gson.annotations.SerializedName

/** Where a to-do item leads (UserSelfTodoBean.jumpConfig, JSON): an app page, a web page or a mini program. */
class UserTodoJumpConfig {
    @SerializedName("android_url") var androidUrl: String = ""
    @SerializedName("h5_url") var h5Url: String = ""
    @SerializedName("app_id") var appId: String = ""
    @SerializedName("page") var page: String = ""
}
