package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** A reason the recruiter marked the worker as not of interest: its id and text. */
data class UninterestedWorkerBean(
    @SerializedName("id") var id: Long? = null,
    @SerializedName("reason") var reason: String? = null,
) : java.io.Serializable {
    /** The reason's words, as the chat page shows them. */
    val name: String? get() = reason
}
