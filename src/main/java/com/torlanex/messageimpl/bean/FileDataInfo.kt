package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The data of a file message (a resume …): its name and address. */
class FileDataInfo(
    @SerializedName("file_name") var fileName: String? = null,
    @SerializedName("msg_src") var msgSrc: String? = null,
)
