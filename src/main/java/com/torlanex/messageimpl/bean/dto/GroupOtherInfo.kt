package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** What a conversation says about its other side: work types, company, the recruiter's decisions, blacklisted (1). */
class GroupOtherInfo : java.io.Serializable {
    @SerializedName("work_type_ids")
    var workTypeIds: List<Long>? = null

    @SerializedName("company_name")
    var companyName: String? = null

    @SerializedName("business_info")
    var businessInfo: BusinessInfo? = null

    @SerializedName("is_black")
    var black: Int? = null

    /** 1 when the other side is on the user's blacklist. */
    fun isBlack(): Int = black ?: 0
}
