package com.jz.common.bean.h5bridge

/** Carried by CommonDataBusManager's data bus; its fields come with the callers that read them. */
class EnterpriseGroupBombBean(
    /** The recruitment just published, or whose mass message changed (the sticky page reloads it). */
    var pid: Long = 0L,
    /** What the H5 page handed to the publish page (its extra_string), given back to it. */
    val extraString: String = "",
)
