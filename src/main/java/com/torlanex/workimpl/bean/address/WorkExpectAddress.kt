package com.torlanex.workimpl.bean.address

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The places a worker expects to work (找活期望地址), as the backend keeps them. */
class WorkExpectAddress {

    /** The list answer (and what is posted back): the addresses, the one in use marked [ExpectAddressItem.select]. */
    class AddressResult(@SerializedName("address_list") var addressList: MutableList<ExpectAddressItem>? = null) : Serializable

    /** One address: its city (or district) code, the place's name and its position. */
    class ExpectAddressItem(
        @SerializedName("city_code") var cityCode: String? = null,
        var latitude: String? = null,
        var longitude: String? = null,
        @SerializedName("poi_name") var poiName: String? = null,
        var select: Boolean = false,
    ) : Serializable {

        /** Whether [other] is the same place (the same city code). */
        fun isSelectLocation(other: ExpectAddressItem?): Boolean = other != null && !cityCode.isNullOrEmpty() && other.cityCode == cityCode

        /** Whether [list] already holds this place. */
        fun isSelectLocation(list: List<ExpectAddressItem>?): Boolean = list?.any { isSelectLocation(it) } == true

        /** A mark the address page puts on the address being edited (not sent). */
        @Transient
        var id: Long? = null

        /** The place's name, else its city's. */
        fun showName(): String = poiName?.takeIf { it.isNotEmpty() }
            ?: com.jz.common.city.repo.NewCityDataRepo.getCityData(cityCode)?.name.orEmpty()
    }
}
