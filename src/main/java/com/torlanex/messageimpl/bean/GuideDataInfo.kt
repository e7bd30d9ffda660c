package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/**
 * The data of a guide message the app sends into a chat itself (e.g. "change your greeting"): the
 * link's words, the text it points the way with, its flags and the two pages it opens (the first
 * for the link's words, the second for the way).
 */
class GuideDataInfo(
    @SerializedName("link_text") var linkText: String? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("is_read") var isRead: Int? = null,
    @SerializedName("can_click") var canClick: Int? = null,
    @SerializedName("guide_type") var guideType: Int? = null,
    @SerializedName("link_url") var linkUrl: String? = null,
    @SerializedName("jump_url") var jumpUrl: String? = null,
)
