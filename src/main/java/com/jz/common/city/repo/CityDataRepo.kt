package com.jz.common.city.repo

import com.google.gson.JsonElement
import com.jz.basic.network.ApiManager
import com.jz.common.city.bean.CityDataBean
import com.jz.common.keel.net.ApiOfCommon
import com.jz.scaffold.keel.bean.RespListPack
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The city data: the backend's list (written to the local table by the app's start) and the
 * look-ups on the local table (NewCityDataRepo). "全国", the nation, has code "1" and parent "0".
 */
object CityDataRepo {
    const val NATIONAL_CODE = "1"

    @JvmStatic
    fun getAllCityData(): Observable<RespRoot<RespListPack<JsonElement>>> =
        ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getAllCityData().subscribeOn(Schedulers.io())

    @JvmStatic
    fun initNationalData() = CityDataBean("0", NATIONAL_CODE, "全国", "全国")

    /** The place of a code; the nation's code gives the nation. */
    @JvmStatic
    fun getCityByCityCode(cityCode: String?): CityDataBean? =
        if (cityCode == NATIONAL_CODE) initNationalData() else NewCityDataRepo.getCityData(cityCode)

    /** The short name of a code, "" when unknown. */
    @JvmStatic
    fun getCityName(cityCode: String?): String = getCityByCityCode(cityCode)?.name.orEmpty()

    @JvmStatic
    fun getCityCode(cityName: String): String = NewCityDataRepo.getCityCode(cityName)

    @JvmStatic
    fun getCityDataList(cityCodes: List<String>): List<CityDataBean>? = NewCityDataRepo.getCityDataList(cityCodes)

    @JvmStatic
    fun queryCityDataByName(cityName: String): CityDataBean? = NewCityDataRepo.queryCityDataByName(cityName)

    /** The provinces, each with its cities as children (for web pages). */
    @JvmStatic
    fun getNodesCityData(): List<CityNode>? =
        NewCityDataRepo.getCityDatasByParentCode(NATIONAL_CODE)?.map { p ->
            CityNode(p.code, p.name, NewCityDataRepo.getCityDatasByParentCode(p.code).orEmpty().map { CityNode(it.code, it.name, emptyList()) })
        }

    class CityNode(val code: String, val name: String, val children: List<CityNode>)
}
