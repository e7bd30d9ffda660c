/*
 * A Gson model of the common-workmates answer. @SerializedName maps the snake_case JSON keys onto
 * the camelCase fields.
 */
package com.jz.bookkeepingimpl.bean

import com.google.gson.annotations.SerializedName

/** The user's common workmates (常选工友) the backend answers. */
class CommonMemberBean {
    /**
     * Stays null when the answer has no list key.
     */
    var list: List<Member>? = null

    class Member {
        var uid: Long = 0
        @SerializedName("head_pic") var headPic: String? = null
        @SerializedName("real_name") var realName: String? = null
        var telephone: String? = null
        var content: String? = null
    }
}
