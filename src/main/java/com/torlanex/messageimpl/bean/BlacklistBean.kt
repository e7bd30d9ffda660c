package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** A user the signed-in user blocked: id, name and head. */
class BlacklistBean {
    @SerializedName("uid")
    var uid: Long? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("head_pic")
    var headPic: String? = null
}

/** One page of the blocked users. */
class BlacklistPackBean {
    @SerializedName("blacklist")
    var blacklist: List<BlacklistBean>? = null
}
