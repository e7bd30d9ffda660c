package com.jz.common.utils

/** 高德IP定位's answer: the province and city of the network address. */
class GaoDeLocation(
    var province: String? = null,
    var city: String? = null,
)
