package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The data of a picture message: its file (a local path until uploaded, then its address) and "width,height". */
class ImageDataInfo(
    @SerializedName("msg_src") var msgSrc: String? = null,
    @SerializedName("w_h") var wAndH: String? = null,
)
