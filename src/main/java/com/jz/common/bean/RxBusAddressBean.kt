package com.jz.common.bean

import java.io.Serializable

/**
 * An address picked on the address/city pages and handed on through RxBus or an intent extra
 * ("city_data"): province, city and district with their codes, the place's name (snippet), its
 * coordinates and the town it lies in.
 */
class RxBusAddressBean(
    var province: String? = null,
    var provinceCode: String? = null,
    var cityName: String? = null,
    var cityCode: String? = null,
    var adName: String? = null,
    var adCode: String? = null,
    /** The place's name or detailed address. */
    var snippet: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
) : Serializable {
    var townCode: String? = null
    var townShip: String? = null
    var street: String? = null
    /** Where the address page was opened from: 1 an H5 page, 2 the work-address manager. */
    var usePosition: Int = 0
    var fromWorkAddressManagerPage: Boolean = false
}
