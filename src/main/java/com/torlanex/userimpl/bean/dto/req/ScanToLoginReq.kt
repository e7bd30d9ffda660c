package com.torlanex.userimpl.bean.dto.req

import com.google.gson.annotations.SerializedName

/** A login QR code scanned by the app: the code's key. */
data class ScanToLoginReq(
    @SerializedName("qrcode_key")
    val qrcodeKey: String,
)
