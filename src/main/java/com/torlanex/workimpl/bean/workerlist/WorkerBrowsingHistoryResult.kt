package com.torlanex.workimpl.bean.workerlist

import com.google.gson.annotations.SerializedName
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import java.io.Serializable

/** One page of the worker cards the user looked at: each card and when it was looked at. */
class WorkerBrowsingHistoryResult : Serializable {
    var list: List<Item>? = null

    class Item : Serializable {
        var info: WorkerEntity? = null
        @SerializedName("view_time")
        var viewTime: Long? = null
    }
}
