package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** Messages that arrived while the app was away (one page of them). */
class JgjOffLineMessageDto {
    @SerializedName("list") var list: List<JgjMessageInfoDto>? = null
}
