/*
 * Holds the settings given last and answers each one from them, or with a fixed default while none
 * are set: at most one pick, two list levels, no search view, no "all" items and no disabled
 * places.
 */
package com.jz.common.city.stragety

import com.jz.common.city.CitySelectorParams

/** A selector mode's reading of its [CitySelectorParams] (defaults when none were given). */
class CitySelectorParamsHelper {
    private var params: CitySelectorParams? = null

    /**
     * Passing null brings back every default below.
     */
    fun initParamsConfig(citySelectorParams: CitySelectorParams?) {
        params = citySelectorParams
    }

    fun getSource(): String? = params?.source
    fun getShowSearchCityView(): Boolean = params?.isShowSearchCityView ?: false
    fun getCacheSearchCityKeyword(): Boolean = params?.isCacheSearchCityKeyword ?: false
    fun getMaxSelectorNum(): Int = params?.configSelectorMaxNum() ?: 1
    fun getShowListLevel(): Int = params?.configListLevel() ?: 2
    fun getShowAllProvince(): Boolean = params?.isShowAllProvinceItem ?: false
    fun getShowAllCity(): Boolean = params?.isShowAllCityItem ?: false
    fun getDisableSelectionCityList(): List<String>? = params?.configDisableSelectionCitys()
}
