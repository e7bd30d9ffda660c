package com.torlanex.workimpl.bean.workerlist

import com.torlanex.workimpl.bean.worklist.WorkerEntity
import java.io.Serializable

/** How many workers signed up today. */
class SignUpDailyWorkerBean : Serializable {
    var signUpWorkerNum: Int? = null
}

/** The answer to refreshing the worker card: freshType 1 refreshed now. */
class FlushFindWorkCardBean : Serializable {
    var freshType: Int = 0
}

/** Whether the user refreshed a recruitment today (refreshed 0 not yet). */
class WorkRefreshedBean : Serializable {
    var refreshed: Int = 0
}

/** The zone's top workers: the page, how many the user may still see (count) and the kind of equity behind it. */
class TopUsersWorkerListEntityResult : Serializable {
    val list: MutableList<WorkerEntity>? = null
    var count: Int = 0
    var equity_type: Int = 0
}
