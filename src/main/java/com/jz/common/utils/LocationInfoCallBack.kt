package com.jz.common.utils

/** Where the phone is, as CommonLocationInfoUtil found it (from GPS or the network). */
fun interface LocationInfoCallBack {
    fun onCallBack(locationInfo: CommonLocationInfo)
}
