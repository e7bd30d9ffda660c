package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** The user's WeChat service account binding: [status] 0 not opened; the QR code to open it. */
data class UserWechatBean(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("qr_code")
    val qrCode: String? = null,
    @SerializedName("is_bind_official_account")
    val is_bind_official_account: Int = 0,
)
