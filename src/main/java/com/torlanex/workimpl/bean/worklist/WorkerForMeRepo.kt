package com.torlanex.workimpl.bean.worklist

import com.torlanex.workimpl.bean.workdetail.WorkUserInfo
import java.io.Serializable

/** The user's own worker card (getMyInfoAndLastJobInfo). */
class WorkerForMeRepo : Serializable {
    val userInfo: WorkUserInfo? = null
}
