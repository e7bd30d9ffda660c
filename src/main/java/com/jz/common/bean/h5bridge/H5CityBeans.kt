package com.jz.common.bean.h5bridge

/** A web page's city selector request: the codes already chosen, comma-separated. */
data class H5TransformCityCode(var cityCode: String? = null)

/** One city the user picked, as the page gets it. */
data class H5SelectedCityBean(var code: String?, var name: String?)

/** The city selector's answer to the page. */
data class H5SelectedCityInfo(var code: Int, var data: List<H5SelectedCityBean>?)
