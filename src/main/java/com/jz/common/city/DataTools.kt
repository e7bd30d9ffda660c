package com.jz.common.city

/** Place-name helpers of the city data. */
object DataTools {

    private val AREA_SUFFIXES = listOf("特别行政区", "自治区", "自治州", "地区", "省", "市", "区", "县")

    /** A place's name without its administrative suffix: 北京市 → 北京; a two-character name stays whole. */
    @JvmStatic
    fun reduceArea(name: String?): String {
        val area = name.orEmpty()
        val suffix = AREA_SUFFIXES.firstOrNull { area.endsWith(it) && area.length - it.length >= 2 } ?: return area
        return area.removeSuffix(suffix)
    }
}
