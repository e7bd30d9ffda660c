/*
 * Settings live in plain mutable fields that the config methods read. A negative per-level limit
 * means "use the total limit". Builder writes into a single instance, and `build` returns that
 * same instance, so later setter calls still change it. The search view, keyword cache, source,
 * location tips and relocation flag are outside ICitySelectorConfig and are only carried here.
 */
package com.jz.common.city

/** A city selector's settings (see [ICitySelectorConfig]), set in a block or with [Builder]. */
class CitySelectorParams() : ICitySelectorConfig {
    /**
     * The default of 1 means single mode, unlike the interface's default of 5.
     */
    var selectorMaxNum = 1
    /**
     * -1 stands for "same as selectorMaxNum". With a total of 5, -1 gives 5 and 2 gives 2. A value
     * of 0 lets CitySelectorDialog pick no province at all.
     */
    var selectorProvinceMaxNum = -1
    var selectorCityMaxNum = -1
    var selectorDistrictMaxNum = -1
    var isShowAllProvinceItem = false
    var isShowAllCityItem = false
    var isShowAllDistrictItem = false
    /**
     * 2 leaves out the district column in CitySelectorDialog; 3 adds it.
     */
    var listLevel = 2
    var disableSelectionCitys: List<String>? = null
    var isShowSearchCityView = false
    var isCacheSearchCityKeyword = false
    var source: String? = null
    var openLocationTips: String? = null
    var isReturnRelocationDataWithSingleMode = false

    /**
     * The block runs after the field defaults are set, e.g. `CitySelectorParams { selectorMaxNum =
     * 3 }` keeps every other default.
     */
    constructor(block: CitySelectorParams.() -> Unit) : this() {
        block()
    }

    override fun configSelectorMaxNum() = selectorMaxNum
    /**
     * Only negative values fall back, so 0 stays a real limit of zero.
     */
    override fun configSelectorProvinceMaxNum() = if (selectorProvinceMaxNum < 0) selectorMaxNum else selectorProvinceMaxNum
    override fun configSelectorCityMaxNum() = if (selectorCityMaxNum < 0) selectorMaxNum else selectorCityMaxNum
    override fun configSelectorDistrictMaxNum() = if (selectorDistrictMaxNum < 0) selectorMaxNum else selectorDistrictMaxNum
    override fun configShowAllProvinceItem() = isShowAllProvinceItem
    override fun configShowAllCityItem() = isShowAllCityItem
    override fun configShowAllDistrictItem() = isShowAllDistrictItem
    override fun configListLevel() = listLevel
    override fun configDisableSelectionCitys() = disableSelectionCitys

    class Builder {
        /**
         * Every setter returns the builder and writes straight into this one instance.
         */
        private val p = CitySelectorParams()

        fun setSelectorMaxNum(num: Int) = apply { p.selectorMaxNum = num }
        fun setSelectorProvinceMaxNum(num: Int) = apply { p.selectorProvinceMaxNum = num }
        fun setSelectorCityMaxNum(num: Int) = apply { p.selectorCityMaxNum = num }
        fun setSelectorDistrictMaxNum(num: Int) = apply { p.selectorDistrictMaxNum = num }
        fun setShowAllProvinceItem(show: Boolean) = apply { p.isShowAllProvinceItem = show }
        fun setShowAllCityItem(show: Boolean) = apply { p.isShowAllCityItem = show }
        fun setShowAllDistrictItem(show: Boolean) = apply { p.isShowAllDistrictItem = show }
        fun setListLevel(level: Int) = apply { p.listLevel = level }
        fun setDisableSelectionCitys(citys: List<String>?) = apply { p.disableSelectionCitys = citys }
        fun setShowSearchCityView(show: Boolean) = apply { p.isShowSearchCityView = show }
        fun setCacheSearchCityKeyword(cache: Boolean) = apply { p.isCacheSearchCityKeyword = cache }
        fun setSource(source: String?) = apply { p.source = source }
        fun setOpenLocationTips(tips: String?) = apply { p.openLocationTips = tips }
        fun setReturnRelocationDataWithSingleMode(value: Boolean) = apply { p.isReturnRelocationDataWithSingleMode = value }
        /**
         * Returns `p` itself, not a copy, so one builder always yields the same object.
         */
        fun build(): CitySelectorParams = p
    }

    /** Whether the search box shows (the page wires voice input only then). */
    val showSearchCityView: Boolean get() = isShowSearchCityView
}
