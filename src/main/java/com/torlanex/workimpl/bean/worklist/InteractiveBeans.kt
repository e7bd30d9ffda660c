package com.torlanex.workimpl.bean.worklist

import java.io.Serializable

/** A recruiter who viewed the worker's card, with the recruitment seen and when. */
class InteractiveViewedMeBossBean : Serializable {
    var uid: Long? = null
    var name: String? = null
    var avatar: String? = null
    var viewTime: Long? = null
    var job: WorkListEntity? = null

    /** The recruiter as the "who viewed me" list shows and opens them. */
    var userInfo: UserInfo? = null

    class UserInfo : Serializable {
        var uid: String? = null
        var name: String? = null
        var avatar: String? = null
    }
}

/** A worker's card the recruiter viewed, and when. */
class InteractiveViewedResumeBean : Serializable {
    var info: WorkerEntity? = null
    var viewTime: Long? = null
}
