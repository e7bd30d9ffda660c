package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** The packages of a promotion (economical packages, chat-free packages). */
data class EconomicalPackagesBean(
    /** 是否开启 1-是 */
    @SerializedName("is_open")
    val isOpen: Int? = null,
    @SerializedName("list")
    val list: MutableList<EconomicalPackages>? = null,
)
