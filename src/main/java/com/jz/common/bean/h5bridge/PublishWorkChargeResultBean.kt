package com.jz.common.bean.h5bridge

/** Carried by CommonDataBusManager's data bus; its fields come with the callers that read them. */
/** The publish charge page's result: whether it went through, and what was charged (1 beans, 2 VIP). */
class PublishWorkChargeResultBean(var success: Boolean = false, var chargeType: Int = 0)
