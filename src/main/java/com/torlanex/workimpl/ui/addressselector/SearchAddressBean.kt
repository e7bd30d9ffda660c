package com.torlanex.workimpl.ui.addressselector

import com.amap.api.services.core.LatLonPoint
import java.io.Serializable

/**
 * One place found by the address search (an AMap input tip): its name ([title]), province, city and
 * district, address, position and distance in metres from the phone (0 when unknown). The search
 * history (`repo.WorkSearchAddressRepository`) keeps these as JSON.
 */
class SearchAddressBean : Serializable {
    var title: String? = null
    var provinceName: String? = null
    var cityName: String? = null
    var adName: String? = null
    var district: String? = null
    var address: String? = null
    var latLonPoint: LatLonPoint? = null
    var distance: Int = 0
}
