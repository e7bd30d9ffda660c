package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** A work type a recruitment names (its id and name). */
class WorkType(var id: Long = 0, var name: String = "") : Serializable {
    /** The work type's code, its parent and its level in the tree (the find-worker filter takes them). */
    var code: String? = null
    var pid: Long? = null
    var level: Int? = null
}
