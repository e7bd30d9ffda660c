/*
 * Keeps the job-search filter choices in local preferences (SPCompatUtils) and the server in step.
 * The save methods read the selected cities, work types and labels, join city service ids and work
 * type ids into comma-separated strings, turn labels into JSON, and start a repository save whose
 * result is not used. getFilterInfo goes the other way: it fetches the stored filters, rebuilds
 * city and work type objects through the private extension helpers, writes them back to
 * preferences, then calls the callback on the main thread. Every method except
 * saveFindWorkerFilterInfoInstant first checks that the user is logged in.
 */
package com.torlanex.workimpl.util.worklist

import android.text.TextUtils
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.workrelated.WorkFilterInfo
import com.torlanex.workimpl.bean.workrelated.WorkWorkerFilterInfoLogs
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.jz.basic.json.JsonProxy
import com.jz.common.AppGlobal
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.ignore
import io.reactivex.android.schedulers.AndroidSchedulers

object WorkFilterInfoUtil {

    /** 保存找工作筛选信息 */
    @JvmStatic
    fun saveFilterInfo() {
        if(!UserManager.isLogin()) return
        val filters = ArrayList<WorkFilterInfo>()
        val selectedCities = SPCompatUtils.getFindWorkSelectedCity()
        val selectedWorkTypes = SPCompatUtils.getFindWorkFilterWorkType()
        val selectedLabels = SPCompatUtils.getFindWorkSelectedLabel()
        // Nothing is sent when all three selections are empty. Otherwise, for cities with
        // service_id 11 and 12, cityCode becomes "11,12".
        if(selectedCities.isNullOrEmpty() && selectedWorkTypes.isNullOrEmpty() && selectedLabels.isNullOrEmpty()) return
        // Coordinates and location name come only from the first selected city. The rest add only
        // their ids to cityCode.
        val longitude = selectedCities?.firstOrNull()?.longitude
        val latitude = selectedCities?.firstOrNull()?.latitude
        val locationName = selectedCities?.firstOrNull()?.poiName
        val cityCode = selectedCities?.joinToString(",") { it.service_id.toString() } ?: ""
        val workTypeId = selectedWorkTypes?.joinToString(",") { it.id.toString() } ?: ""
        val labelCode = if(selectedLabels.isNullOrEmpty()) "" else JsonProxy.instance().toJson(selectedLabels)
        // An entry is added when cities, work types or labels are selected.
        if(!selectedCities.isNullOrEmpty() || !selectedWorkTypes.isNullOrEmpty() || !selectedLabels.isNullOrEmpty()) filters.add(WorkFilterInfo(1, cityCode, workTypeId, longitude, latitude, locationName, tag_code = labelCode))
        // The stream is subscribed with no handlers, so success and failure both go unobserved
        // here.
        WorkRelatedRepository.saveFindWorkWorkerFilterInfo(WorkWorkerFilterInfoLogs(filters)).subscribe()
    }

    /** 拉取服务端保存的找工作筛选信息，结束后回调 */
    @JvmStatic
    fun getFilterInfo(isFindWork: Boolean?, type: Int? = null, callBack: (() -> Unit)? = null) {
        if(!UserManager.isLogin()) {
            callBack?.invoke()
            return
        }
        val selectedCities = SPCompatUtils.getFindWorkSelectedCity()
        val selectedWorkTypes = SPCompatUtils.getFindWorkFilterWorkType()
        //只在当前筛选为空时才拉取下筛选条件并赋值
        if(!selectedCities.isNullOrEmpty() && !selectedWorkTypes.isNullOrEmpty()) {
            callBack?.invoke()
            return
        }
         WorkRelatedRepository.getFindWorkWorkerFilterInfo(type)
            .map {
                // Returning from map gives Unit instead of an error, so a failed or empty response
                // still reaches the success handler and the callback.
                if(!it.success() || it.data == null) return@map
                val infos = it.data?.job ?: ArrayList()
                // Each job entry overwrites the same preference keys, so with several entries the
                // last one wins.
                infos.forEach {
                    SPCompatUtils.saveFindWorkSelectedCity(it.getCityDataList())
                    SPCompatUtils.saveFindWorkFilterWorkType(it.work_type.getWorkTypeList())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callBack?.invoke()
            },{
                callBack?.invoke()
            })
            .ignore()
    }


    /** 保存找零工筛选信息 */
    fun saveFindPartTimeWorkFilterInfoInstant() {
        if(!UserManager.isLogin()) return
        val selectedCities = SPCompatUtils.getPartTimeJobSelectedCity()
        val selectedWorkTypes = SPCompatUtils.getFindPartTimeWorkFilterWorkType()
        val selectedLabels = SPCompatUtils.getFindPartTimeWorkSelectedLabel()
        if(selectedCities.isNullOrEmpty() && selectedWorkTypes.isNullOrEmpty() && selectedLabels.isNullOrEmpty()) return
        val cityCode = selectedCities?.joinToString(",") { it.service_id.toString() } ?: ""
        val workTypeId = selectedWorkTypes?.joinToString(",") { it.id.toString() } ?: ""
        val labelCode = if(selectedLabels.isNullOrEmpty()) "" else JsonProxy.instance().toJson(selectedLabels)
        // Same as saveFindWorkFilterInfoInstant except that it reads the part-time preference keys
        // and passes 2 as the last argument instead of 1.
        WorkListRepository.saveFindWorkFilterInfo(1,cityCode ,workTypeId ,labelCode, 2,).subscribe()
    }

    /** 保存找工作筛选信息 */
    fun saveFindWorkFilterInfoInstant() {
        if(!UserManager.isLogin()) return
        val selectedCities = SPCompatUtils.getFindWorkSelectedCity()
        val selectedWorkTypes = SPCompatUtils.getFindWorkFilterWorkType()
        val selectedLabels = SPCompatUtils.getFindWorkSelectedLabel()
        if(selectedCities.isNullOrEmpty() && selectedWorkTypes.isNullOrEmpty() && selectedLabels.isNullOrEmpty()) return
        val cityCode = selectedCities?.joinToString(",") { it.service_id.toString() } ?: ""
        val workTypeId = selectedWorkTypes?.joinToString(",") { it.id.toString() } ?: ""
        val labelCode = if(selectedLabels.isNullOrEmpty()) "" else JsonProxy.instance().toJson(selectedLabels)
        WorkListRepository.saveFindWorkFilterInfo(1,cityCode ,workTypeId ,labelCode, 1,).subscribe()
    }

    /**
     * Unlike the other save methods, it has no login check and no early return on empty input. It
     * sends null labels and 1 as the first argument is replaced by 2.
     */
    fun saveFindWorkerFilterInfoInstant(cityCode: String?, workTypes: List<Long>) {
        val workTypeId = workTypes.joinToString(",")
        WorkListRepository.saveFindWorkFilterInfo(2,cityCode ,workTypeId ,null, 2).subscribe()
    }
    /**
     * Returns null when city_code is empty, otherwise a list that may be empty. Codes that
     * CityDataRepo cannot resolve are skipped. Every resolved city gets the first location's
     * coordinates and name, so for "11,12" with one location both cities share it.
     */
    private fun WorkFilterInfo.getCityDataList(): List<CityDataBean>? {
        var cityCodes: ArrayList<CityDataBean>? = null
        if (!city_code.isNullOrEmpty()) {
            cityCodes = ArrayList()
            city_code.split(",").forEach {
                val city = CityDataRepo.getCityDataList(listOf(it))?.firstOrNull()
                city?.let {
                    val location = locations?.firstOrNull()
                    it.longitude = location?.longitude
                    it.latitude = location?.latitude
                    it.poiName = location?.location_name
                    cityCodes.add(it)
                }
            }
        }
        return cityCodes
    }


    /**
     * A non-numeric id throws in toLong. The catch then returns the entries built so far, so
     * "5,x,7" yields at most the type for 5. Ids with no type from aboutWorkType are skipped.
     */
    private fun String?.getWorkTypeList(): List<WorkTypeDto> {
        val workTypeDtoList = ArrayList<WorkTypeDto>()
        try {
            if (!TextUtils.isEmpty(this)) {
                val workTypeIds = this!!.split(",")
                for (id in workTypeIds) {
                    // A new WorkTypeService is created for each id.
                    val aboutWorkType = WorkTypeService(AppGlobal.instance.application)
                        .aboutWorkType(id.toLong())
                    val self = aboutWorkType?.getSelf()
                    if (self != null) {
                        workTypeDtoList.add(
                            WorkTypeDto.create(
                                self
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return workTypeDtoList
    }
}
