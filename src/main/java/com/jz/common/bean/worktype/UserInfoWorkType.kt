package com.jz.common.bean.worktype

import java.io.Serializable

/** One work type on the user's card: its id, its parent's id and its name. */
data class UserInfoWorkType(
    val id: String? = null,
    val pid: String? = null,
    val name: String? = null,
) : Serializable {
    /** From a work type bean's numeric ids. */
    constructor(id: Long?, pid: Long?, name: String?) : this(id?.toString(), pid?.toString(), name)
}
