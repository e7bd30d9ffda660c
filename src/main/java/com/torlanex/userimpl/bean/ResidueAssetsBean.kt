package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** What the user still owns (service/user/self/residue-asset), shown before deleting the account. */
data class ResidueAssetsBean(
    @SerializedName("beans")
    val beans: Int = 0,
    @SerializedName("integral")
    val integral: Int = 0,
    @SerializedName("bomb_position_num")
    val bomb_position_num: Int = 0,
    /** When the company VIP ends, in seconds; 0 none. */
    @SerializedName("enterprise_vip_expire")
    val enterprise_vip_expire: Long = 0L,
)
