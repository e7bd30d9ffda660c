package com.jz.common.city.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A place as the app passes it around: its parent's code, its code, short name and full name. */
class CityDataBean(
    @SerializedName("parent_code") var parentCode: String = "",
    city_code: String = "",
    city_name: String = "",
    @SerializedName("full_name") var fullName: String? = null,
) : Serializable {
    @SerializedName("city_code") var code: String = city_code
    @SerializedName("city_name") var name: String = city_name
    var isSelected: Boolean = false
    /** The places under this one (the selector's city tree); not kept with the place. */
    @Transient var list: MutableList<CityDataBean>? = null
    private var disabled: Boolean = false
    /** The place picked in this city (find-work filters), if any. */
    var longitude: String? = null
    var latitude: String? = null
    var poiName: String? = null
    /** The code the backend's services take for the city: its city code. */
    val service_id: String get() = code

    fun isDisabled() = disabled
    fun setDisabled(disabled: Boolean) { this.disabled = disabled }
    operator fun component2() = code
    operator fun component3() = name
    fun getCityCode() = code
}

/** A place found by name, with the names of its province and city. */
class SearchCityDataBean(
    val provinceCode: String,
    val parentCode: String,
    val cityCode: String,
    val name: String,
    val fullName: String,
    val provinceName: String,
    val cityName: String,
    val districtName: String,
) : Serializable

/** A place's names from the province down (short names; null for levels below it). */
class InnerJoinCompleteCityDataResultBean(val provinceName: String?, val cityName: String?, val districtName: String?) {
    /** The names joined, each level once (a city named like its province, as 北京, counts once). */
    fun completeName(): String = listOfNotNull(provinceName, cityName, districtName).distinct().joinToString("")
}
