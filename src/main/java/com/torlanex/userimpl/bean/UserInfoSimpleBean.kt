package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** The user's short info (service/user/self/info-simple), only the fields asked for. */
data class UserInfoSimpleBean(
    @SerializedName("ab")
    val ab: AbGroups? = null,
) {
    /** The user's A/B groups. */
    data class AbGroups(
        @SerializedName("recruit_list_group")
        val recruitListGroup: String? = null,
        @SerializedName("resume_purchase_guide_group")
        val resumePurchaseGuideGroup: String? = null,
    )
}
