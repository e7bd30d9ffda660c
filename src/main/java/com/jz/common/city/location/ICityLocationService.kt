package com.jz.common.city.location

import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.common.utils.CommonLocationInfo

/**
 * Locating the phone (the part holding the location SDK implements it and registers it at start):
 * a GPS or a network fix, answered once per start through the listener set last.
 */
interface ICityLocationService : IProvider {
    /** [listener] hears whether the fix succeeded and where the phone is. */
    fun setLocationCallbackListener(listener: (status: Boolean, location: CommonLocationInfo) -> Unit)
    fun startGpsLocation()
    fun startNetWorkLocation()
}
