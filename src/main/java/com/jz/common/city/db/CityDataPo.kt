package com.jz.common.city.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One place (province, city or district) of the national city data, a row of city_data_basic. */
@Entity(tableName = "city_data_basic", indices = [Index("city_code")])
class CityDataPo {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    @ColumnInfo(name = "city_code") var cityCode: String? = null
    @ColumnInfo(name = "city_full_name") var cityFullName: String? = null
    @ColumnInfo(name = "city_short_name") var cityShortName: String? = null
    @ColumnInfo(name = "parent_code") var parentCode: String? = null
    @ColumnInfo(name = "city_pinyin") var cityPinyin: String? = null
    @ColumnInfo(name = "first_letter") var firstLetter: String? = null
    @ColumnInfo(name = "hot_city") var hotCity: Int? = null
}

/** A place found by name with its parents' codes and names (the joins of CityDataDao). */
class InnerJoinCityDataPo {
    var provinceCode: String? = null
    var provinceName: String? = null
    var cityCode: String? = null
    var cityName: String? = null
    var cityShortName: String? = null
    var cityFullName: String? = null
    var districtCode: String? = null
    var districtShortName: String? = null
    var districtFullName: String? = null
}
