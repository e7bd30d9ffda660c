package com.jz.common.bean

/** The user's recruitments whose status the app asks about (still recruiting or full). */
class MyJobStatusBean {
    var list: List<JobExpireData>? = null
}
