package com.jz.common.bean

/** One of the user's recruitments about to expire (or asked about its status). */
class JobExpireData {
    var pid: Long = 0
    var title: String? = null
    /** The publish type; 2 renews through the recharge page, 3 and 6 are free trials. */
    var pub_type: Int = 0
    /** Seconds left until the recruitment expires. */
    var deadline: Long = 0
    var wkTyId: Long? = null
    var enterId: Int? = null
}
