package com.torlanex.workimpl.bean.workerlist

import com.torlanex.workimpl.bean.worklist.WorkerEntity
import java.io.Serializable

/** One page of a worker list and the session id to send with the next page. */
class WorkerListEntityResult : Serializable {
    var list: List<WorkerEntity>? = null
    var session_id: String? = null

    /** Who-viewed-me: the head pictures of the latest viewers, shown above the list. */
    var topUserInfo: List<String>? = null
}
