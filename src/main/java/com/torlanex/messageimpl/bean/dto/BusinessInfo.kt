package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** What the recruiter decided about the worker of a conversation: collected (1) and the reasons of not being of interest. */
class BusinessInfo : java.io.Serializable {
    @SerializedName("collected_worker")
    var collectedWorker: Int? = null

    @SerializedName("uninterested_worker")
    var uninterestedWorker: List<UninterestedWorkerBean>? = null
}
