package com.jz.common.city.db

import androidx.room.Dao
import com.jz.common.city.bean.InnerJoinCompleteCityDataResultBean

/**
 * The national city data (table city_data_basic): provinces have parent_code "1" (the nation),
 * cities a province's code, districts a city's code. Room's implementation is CityDataDao_Impl.
 */
@Dao
interface CityDataDao {
    fun queryAll(): List<CityDataPo>?

    /** The cities (the places whose parent is a province). */
    fun queryAllCitys(): List<CityDataPo>?

    fun queryCityCode(cityName: String): String?

    fun queryCityDataByName(cityName: String): CityDataPo?

    fun queryCityShortName(cityCode: String): String?

    fun queryCityDatas(cityCodes: List<String>): List<CityDataPo>?

    fun queryCityData(cityCode: String): CityDataPo?

    fun queryCityDatasByParentCode(parentCode: String): List<CityDataPo>?

    fun fuzzyQueryProvinceDataList(cityName: String): List<CityDataPo>?

    fun fuzzyQueryCityDataList(cityName: String): List<InnerJoinCityDataPo>?

    fun fuzzyQueryDistrictDataList(cityName: String): List<InnerJoinCityDataPo>?

    fun fuzzyQueryCityCode(cityName: String): String?

    fun fuzzyQueryCityCodeByParentCode(parentCode: String, cityName: String): String?

    fun queryCompleteCityName(cityCode: String): InnerJoinCompleteCityDataResultBean?

    /** Replaces the whole table in one transaction. */
    fun flushCityDataList(list: List<CityDataPo>)
}
