/*
 * Holds four optional integer switches that Gson reads from JSON by their snake_case keys; any key
 * missing from the payload leaves its field null.
 */
package com.jz.common.compliance

import com.google.gson.annotations.SerializedName

data class ComplianceSwitchStatus(
    @SerializedName("member_protocol")
    val memberProtocol: Int? = null,

    @SerializedName("exit_app_dialog")
    val exitAppDialog: Int? = null,

    @SerializedName("share_dialog")
    val shareDialog: Int? = null,

    @SerializedName("purchase_protocol_check")
    val purchaseProtocolCheck: Int? = null
)
