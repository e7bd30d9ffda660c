package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The data of a location message: "longitude,latitude", the place's name and its address. */
class LocationDataInfo(
    @SerializedName("long_lat") var longLat: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("sub_title") var subTitle: String? = null,
)
