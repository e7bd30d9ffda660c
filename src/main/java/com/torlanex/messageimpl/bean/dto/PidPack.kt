package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** The job id the backend links to a conversation's two sides. */
class PidPack {
    @SerializedName("pid")
    var pid: Long? = null
}
