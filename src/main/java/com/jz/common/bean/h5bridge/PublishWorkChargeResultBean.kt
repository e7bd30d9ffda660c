package com.jz.common.bean.h5bridge

/** Carried by CommonDataBusManager's data bus; its fields come with the callers that read them. */
class PublishWorkChargeResultBean
