package com.jz.common.bean

/** 开工豆: how many work beans the user has left. */
class KaigongBeanAmountBean(var amount: Int? = null)
