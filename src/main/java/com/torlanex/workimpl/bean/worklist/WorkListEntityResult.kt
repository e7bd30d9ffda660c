package com.torlanex.workimpl.bean.worklist

import java.io.Serializable

/**
 * One page of a work list: the rows, the session data to send with the next page, the plan the
 * backend chose, and guide rows to insert at given positions.
 */
class WorkListEntityResult : Serializable {
    var list: MutableList<WorkListEntity>? = null
    var sess_data: String? = null
    var plan: String? = null
    var guideList: List<DaltaToGuideWorkInfoDto?>? = null
    /** The experiment group the backend ranked the page under (search reports it). */
    var experiment_group: String? = null
}
