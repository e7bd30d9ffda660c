/*
 * Reads city and administrative-area records from a Room DAO and turns them into bean types,
 * making each blocking database query a bounded synchronous call. Every public method follows one
 * pattern: it wraps a DAO call in a Callable, submits it to a shared cached thread pool, then
 * blocks the calling thread on Future.get for at most TIME_OUT_SECONDS. Rows are mapped field by
 * field. Null parent code, city code and short name become empty strings, while the full name is
 * passed through unchanged. Any exception, including a timeout, is caught and becomes null or an
 * empty string, so callers never see a thrown error, and no state is kept between calls.
 */
package com.jz.common.city.repo

import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.bean.InnerJoinCompleteCityDataResultBean
import com.jz.common.city.bean.SearchCityDataBean
import com.jz.common.city.db.CityDataPo
import com.jz.common.utils.JgjCommonThreadPools
import com.jz.room.CommonModuleRoomAccessor
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object NewCityDataRepo {

    /**
     * Upper bound on how long a caller waits for one query. A DAO call still running after four
     * seconds makes get throw TimeoutException, and the catch turns that into the method's empty
     * result.
     */
    private const val TIME_OUT_SECONDS = 4L

    /**
     * 获得城市数据的原始列表
     */
    @JvmStatic
    fun getOriginalCityData(): List<CityDataBean>? {
        return try {
            // The query runs on a pool thread rather than on the caller's thread, but the caller
            // still blocks until it gets the result or the timeout expires.
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<List<CityDataBean>?> {
                val list = ArrayList<CityDataBean>()
                // A null result from the DAO is treated like no rows, so the method returns an
                // empty list; null comes back only when the wait fails.
                val originalQueryResult = CommonModuleRoomAccessor.cityDataDao.queryAll()
                if (originalQueryResult != null) {
                    for (po in originalQueryResult) {
                        list.add(CityDataBean(
                                po.parentCode ?: "",
                                po.cityCode ?: "",
                                po.cityShortName ?: "",
                                po.cityFullName
                        ))
                    }
                }
                list
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            // This catches TimeoutException, InterruptedException and ExecutionException alike.
            // The Future is not cancelled here, so a timed-out query may keep running on the pool
            // thread after the caller has received null.
            null
        }
    }

    /**
     * 根据城市名查询城市code 如果没有匹配的 返回空
     * @param cityName 精准城市名如'东莞市'
     */
    @JvmStatic
    fun getCityCode(cityName: String): String {
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<String?> {
                // The DAO may return null for no match, and the elvis after get maps that to "". A
                // missing name and a failed wait both give the caller "".
                CommonModuleRoomAccessor.cityDataDao.queryCityCode(cityName)
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 根据精确城市名称查询城市数据
     * @param cityName 城市名称
     */
    @JvmStatic
    fun queryCityDataByName(cityName: String): CityDataBean? {
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<CityDataBean?> {
                // The labeled return hands the mapped bean out from inside let; if the DAO finds
                // nothing, control falls through to the null return below.
                val po = CommonModuleRoomAccessor.cityDataDao.queryCityDataByName(cityName)
                po?.let {
                    return@Callable CityDataBean(
                            it.parentCode ?: "",
                            it.cityCode ?: "",
                            it.cityShortName ?: "",
                            it.cityFullName
                    )
                }
                return@Callable null
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据cityCode获取对应的市区名称,如不存在返回"";
     */
    @JvmStatic
    fun getCityShortName(cityCode: String): String {
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<String?> {
                // Same contract as getCityCode: an unknown code, a null column value and a timeout
                // all produce "".
                CommonModuleRoomAccessor.cityDataDao.queryCityShortName(cityCode)
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS) ?: ""
        } catch (e: Exception) {
            ""
        }
    }


    /**
     * 根据多个cityCode查询数据库，返回与其匹配的cityData列表
     */
    @JvmStatic
    fun getCityDataList(cityCodes: List<String>): List<CityDataBean>? {
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(
                    Callable<List<CityDataBean>> {
                        val list = arrayListOf<CityDataBean>()
                        // The whole code list goes to the DAO in one query, and the result holds
                        // one bean per returned row. A code with no matching row adds nothing, so
                        // the output can be shorter than cityCodes.
                        val queryResult = CommonModuleRoomAccessor.cityDataDao.queryCityDatas(cityCodes)
                        if (!queryResult.isNullOrEmpty()) {
                            for (result in queryResult) {
                                list.add(CityDataBean(
                                        result.parentCode ?: "",
                                        result.cityCode ?: "",
                                        result.cityShortName ?: "",
                                        result.cityFullName
                                ))
                            }
                        }
                        list

                    }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            // Returns null only on failure; when nothing matches, the callable still yields an
            // empty list.
            null
        }
    }

    /**
     * 根据cityCode查询数据库,返回与其匹配的cityData
     */
    @JvmStatic
    fun getCityData(cityCode: String?): CityDataBean? {
        // A null or empty code returns null without touching the thread pool. The isNullOrEmpty
        // contract also smart-casts cityCode to non-null inside the Callable below.
        return if (cityCode.isNullOrEmpty()) null else
            try {
                JgjCommonThreadPools.getCachedThreadPool().submit(
                        Callable<CityDataBean?> {
                            val po = CommonModuleRoomAccessor.cityDataDao.queryCityData(cityCode)
                            po?.let { return@Callable CityDataBean(
                                    it.parentCode ?: "",
                                    it.cityCode ?: "",
                                    it.cityShortName ?: "",
                                    it.cityFullName) }
                            return@Callable null
                        }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            } catch (e: Exception) {
                null
            }
    }

    /**
     * 根据 父级code查询 第一个查到 的 城市数据；
     */
    @JvmStatic
    fun getCityDataByParentCode(parentCode: String?): CityDataBean? {
        // Same guard as getCityData: a null or "" parentCode returns null at once.
        return if (parentCode.isNullOrEmpty()) {
            null
        } else try {
            JgjCommonThreadPools.getCachedThreadPool().submit(
                    Callable<CityDataBean?> {
                        val list: List<CityDataPo>? = CommonModuleRoomAccessor.cityDataDao.queryCityDatasByParentCode(parentCode)
                        list?.let {
                            // Only the first row of the DAO result is used, so which child is
                            // returned depends on the row order the DAO yields. An empty or null
                            // list yields null.
                            it.firstOrNull()?.let { po ->
                                return@Callable CityDataBean(
                                        po.parentCode ?: "",
                                        po.cityCode ?: "",
                                        po.cityShortName ?: "",
                                        po.cityFullName)
                            }
                        }
                        return@Callable null
                    }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据 父级code查询 对应的 城市数据列表；
     */
    @JvmStatic
    fun getCityDatasByParentCode(parentCode: String?): List<CityDataBean>? {
        // Here an empty parentCode returns null, but a valid parent with no children gives an
        // empty list, so callers must handle both null and empty results.
        return if (parentCode.isNullOrEmpty()) {
            null
        } else try {
            JgjCommonThreadPools.getCachedThreadPool().submit(
                    Callable {
                        val list = arrayListOf<CityDataBean>()
                        val queryResult = CommonModuleRoomAccessor.cityDataDao.queryCityDatasByParentCode(parentCode)
                        if (!queryResult.isNullOrEmpty()) {
                            for (result in queryResult) {
                                list.add(CityDataBean(
                                        result.parentCode ?: "",
                                        result.cityCode ?: "",
                                        result.cityShortName ?: "",
                                        result.cityFullName))
                            }
                        }

                        // For a valid parentCode with no children, this is an empty list, not
                        // null.
                        list
                    }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据name模糊查询省列表
     */
    @JvmStatic
    fun fuzzyQueryProvinceDataList(cityName: String): List<SearchCityDataBean>? {
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<MutableList<SearchCityDataBean>> {
                val innIerJoinPos = mutableListOf<SearchCityDataBean>()
                val pos = CommonModuleRoomAccessor.cityDataDao.fuzzyQueryProvinceDataList(cityName)
                if (!pos.isNullOrEmpty()) {
                    for (po in pos) {
                        // Province rows fill the eight positional slots as "", parentCode,
                        // cityCode, short name, full name, short name, "", "". For example, a row
                        // with short name A puts A in both the fourth and sixth slots and leaves
                        // the last two empty.
                        innIerJoinPos.add(SearchCityDataBean(
                                "",
                                po.parentCode ?: "",
                                po.cityCode ?: "",
                                po.cityShortName ?: "",
                                po.cityFullName ?: "",
                                po.cityShortName ?: "",
                                "",
                                ""
                        ))
                    }
                }
                innIerJoinPos
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据name模糊查询市列表(联查省名称)
     */
    @JvmStatic
    fun fuzzyQueryCityDataList(cityName: String): MutableList<SearchCityDataBean>? {
        return try {
            // The Callable and Future are named variables here rather than inline, but the
            // submit-then-timed-get flow is the same as in the other methods.
            val callable = Callable<MutableList<SearchCityDataBean>> {
                val innIerJoinPos = mutableListOf<SearchCityDataBean>()
                val pos = CommonModuleRoomAccessor.cityDataDao.fuzzyQueryCityDataList(cityName)
                if (!pos.isNullOrEmpty()) {
                    for (po in pos) {
                        // City rows also carry province fields. The province code goes in the
                        // second slot and the province name in the sixth, the city short name
                        // fills both the fourth and seventh slots, and the eighth stays "".
                        innIerJoinPos.add(SearchCityDataBean(
                                "",
                                po.provinceCode ?: "",
                                po.cityCode ?: "",
                                po.cityShortName ?: "",
                                po.cityFullName ?: "",
                                po.provinceName ?: "",
                                po.cityShortName ?: "",
                                ""
                        ))
                    }

                }
                innIerJoinPos
            }
            val submit: Future<MutableList<SearchCityDataBean>> = JgjCommonThreadPools.getCachedThreadPool().submit(callable)
            submit.get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 根据name模糊查询区县列表(联查省、市名称)
     */
    @JvmStatic
    fun fuzzyQueryDistrictDataList(cityName: String): MutableList<SearchCityDataBean>? {
        return try {
            val callable = Callable<MutableList<SearchCityDataBean>> {
                val innIerJoinPos = mutableListOf<SearchCityDataBean>()
                val pos = CommonModuleRoomAccessor.cityDataDao.fuzzyQueryDistrictDataList(cityName)
                if (!pos.isNullOrEmpty()) {
                    for (po in pos) {
                        // District rows fill all eight slots: the province, city and district
                        // codes first, then the district short and full names, then the province
                        // name, the city name and the district short name again. A slot is "" only
                        // when its column is null.
                        innIerJoinPos.add(SearchCityDataBean(
                                po.provinceCode ?: "",
                                po.cityCode ?: "",
                                po.districtCode ?: "",
                                po.districtShortName ?: "",
                                po.districtFullName ?: "",
                                po.provinceName ?: "",
                                po.cityName ?: "",
                                po.districtShortName ?: ""
                        ))
                    }
                }
                innIerJoinPos
            }
            val submit: Future<MutableList<SearchCityDataBean>> = JgjCommonThreadPools.getCachedThreadPool().submit(callable)
            submit.get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 模糊查询一个城市的codeId
     */
    @JvmStatic
    fun fuzzyQueryCityCode(cityName: String): String? {
        // A DAO null passes straight through get as null, while a timeout or other failure returns
        // "". Callers can therefore receive either value when there is no result.
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<String?> {
                CommonModuleRoomAccessor.cityDataDao.fuzzyQueryCityCode(cityName)
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 根据父级的codeId和自己的城市名称，模糊查询一个城市的codeId
     */
    @JvmStatic
    fun fuzzyQueryCityCodeByParentCode(parentCode: String, cityName: String): String? {
        // Same null-or-"" split as fuzzyQueryCityCode, with parentCode passed to the DAO alongside
        // the name.
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<String?> {
                CommonModuleRoomAccessor.cityDataDao.fuzzyQueryCityCodeByParentCode(parentCode, cityName)
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 根据目标城市的分层查询出一个组合城市名称bean
     */
    @JvmStatic
    fun getCompleteCityName(cityCode: String): InnerJoinCompleteCityDataResultBean? {
        // The DAO result is returned as is, with no mapping, so null fields inside it are not
        // replaced by empty strings here.
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<InnerJoinCompleteCityDataResultBean?> {
                CommonModuleRoomAccessor.cityDataDao.queryCompleteCityName(cityCode)
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Loads rows through queryAllCitys rather than the queryAll used by getOriginalCityData. Both
     * map rows the same way and return an empty list when the DAO gives null or no rows.
     */
    @JvmStatic
    fun getAllCitys(): MutableList<CityDataBean>? {
        return try {
            JgjCommonThreadPools.getCachedThreadPool().submit(Callable<MutableList<CityDataBean>> {
                val  list: MutableList<CityDataBean> = mutableListOf()
                // isNullOrEmpty below covers both a null and an empty DAO result, so either case
                // leaves the list empty instead of failing the loop.
                val queryResult = CommonModuleRoomAccessor.cityDataDao.queryAllCitys()
                if (!queryResult.isNullOrEmpty()) {
                    for (po in queryResult) {
                        list.add(CityDataBean(
                                po.parentCode ?: "",
                                po.cityCode ?: "",
                                po.cityShortName ?: "",
                                po.cityFullName))
                    }
                }
                list
            }).get(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }


}
