package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** The backend's settings of the points a recruitment's detail offers. */
class WorkDetailIntegralConfig : Serializable {
    /** 1 while the task runs. */
    var status: Int = 0
    /** The app versions it runs on, ";"-separated; empty for every version. */
    var active_version: String = ""
}
