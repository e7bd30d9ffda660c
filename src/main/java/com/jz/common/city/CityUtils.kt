package com.jz.common.city

import com.jz.common.city.repo.CityDataRepo

/** Kinds of places, by name or by the city table. */
object CityUtils {
    private val MUNICIPALITIES = listOf("北京", "上海", "天津", "重庆")
    private val SPECIAL_REGIONS = listOf("香港", "澳门", "台湾")

    /** A province (a place right under the nation) by its code. */
    @JvmStatic
    fun isProvince(code: String?): Boolean {
        if (code.isNullOrEmpty() || code == CityDataRepo.NATIONAL_CODE) return false
        return CityDataRepo.getCityByCityCode(code)?.parentCode == CityDataRepo.NATIONAL_CODE
    }

    /** The nation itself ("全国"). */
    @JvmStatic
    fun isNational(code: String?): Boolean = code == CityDataRepo.NATIONAL_CODE

    /** A municipality, a special administrative region or Taiwan: a province that is its own city. */
    @JvmStatic
    fun isSpecialCity(name: String?): Boolean =
        !name.isNullOrEmpty() && (MUNICIPALITIES + SPECIAL_REGIONS).any { name.startsWith(it) }

    /** Hong Kong, Macao or Taiwan. */
    @JvmStatic
    fun isSpecialAdministrativeRegion(name: String?): Boolean =
        !name.isNullOrEmpty() && SPECIAL_REGIONS.any { name.startsWith(it) }
}
