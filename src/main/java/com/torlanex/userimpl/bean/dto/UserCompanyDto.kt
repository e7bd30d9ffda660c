package com.torlanex.userimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** The foreman's company as the profile names it. */
data class UserCompanyDto(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("short_form")
    val shortForm: String? = null,
    /** 0 none, 1 in review, 2 refused, 3 certified, 4 expiring, 5 expired. */
    @SerializedName("verify_status")
    val verifyStatus: Int? = null,
    @SerializedName("is_display_enterprise_amin")
    val isDisplayEnterpriseAmin: Boolean? = null,
)
