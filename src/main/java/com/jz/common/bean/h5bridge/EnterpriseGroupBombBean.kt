package com.jz.common.bean.h5bridge

/** Carried by CommonDataBusManager's data bus; its fields come with the callers that read them. */
class EnterpriseGroupBombBean {
    /** The recruitment whose mass message changed (the sticky page reloads it). */
    var pid: Long = 0
}
