package com.jz.bookkeepingimpl.bean

/** The role (1 worker, 2 foreman) and project of the user's last record. */
class RoleInfoBean {
    var role: Int? = null
    var pid: Long? = null
}
