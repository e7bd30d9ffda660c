package com.jz.bookkeepingimpl.bean

/** A record-work project the backend made (createGroupProject). */
class ProjectGroupBean {
    var id: Long? = null
    var role: Int? = null
}
