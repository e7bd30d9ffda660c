package com.jz.common.bean

/** A batch work check to pay with beans: the project, its time, how many workers and the beans it costs. */
data class PayBatchAccountBean(
    var project: String? = null,
    var times: String? = null,
    var number_people: Int = 0,
    var consumeNum: Int = 0,
)
