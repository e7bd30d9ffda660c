package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** One of the worker's resume files, offered when a resume is asked for. */
class WorkCardUrlBean {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("url")
    var url: String = ""

    /** Picked in the chooser. */
    var isSelected: Boolean? = null
}
