package com.torlanex.jlongg.work.bean

/** One of the user's work types as the old app keeps them (type 2: the work types the user follows). */
class MyWorkTypeBean {
    var name: String? = null
    var pid: Int = 0
    var ppid: Int = 0
    var isDelete: Boolean = false
    var type: Int = 0
}
