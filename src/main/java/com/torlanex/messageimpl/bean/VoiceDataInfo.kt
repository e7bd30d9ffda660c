package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The data of a voice message: its file (a local path until uploaded, then its address) and length in seconds. */
class VoiceDataInfo(
    @SerializedName("msg_src") var msgSrc: String? = null,
    @SerializedName("voice_long") var seconds: Float? = null,
)
