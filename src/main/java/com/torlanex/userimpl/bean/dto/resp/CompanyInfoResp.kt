package com.torlanex.userimpl.bean.dto.resp

import com.google.gson.annotations.SerializedName

/** The user's company (service/user/company/info). */
data class CompanyInfoResp(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("verify_status")
    val verifyStatus: Int? = null,
)
