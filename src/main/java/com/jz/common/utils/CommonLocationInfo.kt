package com.jz.common.utils

import java.io.Serializable

/**
 * Persisted through DataStoreProxy; an all-default instance means no location, with coordinates
 * left at 0.0.
 */
data class CommonLocationInfo(
    var provinceCode: String? = null,
    var provinceName: String? = null,
    var cityCode: String? = null,
    var cityName: String? = null,
    var hometownCode: String? = null,
    var hometownName: String? = null,
    var street: String? = null,
    var streetNum: String? = null,
    var poiName: String? = null,
    var aoiName: String? = null,
    var detailAddress: String? = null, //详细地址 street + streetNum + aoiName/poiName
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Serializable {
    companion object {
        /** The whole country's code and name (the city tree's root, the provinces' parent). */
        const val allLocationCode = "1"
        const val allLocationName = "全国"
    }
}
