package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** The user's recommendation and privacy switches (service/util/shielding-and-filtering): 1 on. */
data class ShieldFilterStatusBean(
    @SerializedName("content_recommendation")
    val content_recommendation: Int = 1,
    @SerializedName("is_show")
    val is_show: Int = 0,
    @SerializedName("pub_recommend")
    val pub_recommend: Int = 1,
    @SerializedName("information_recommendation")
    val information_recommendation: Int = 1,
)
