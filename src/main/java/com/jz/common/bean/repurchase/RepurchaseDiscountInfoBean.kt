package com.jz.common.bean.repurchase

/** Carried by CommonDataBusManager's data bus; its fields come with the callers that read them. */
class RepurchaseDiscountInfoBean
