/*
 * Keeps the app's location data in DataStoreProxy: a GPS record, a network record with its city
 * code, and the time of the last GPS fix. Network lookups call
 * CommonRepository.getNetworkLocation, map the province and city into a CommonLocationInfo with a
 * code from CityDataRepo, and deliver it on the main thread. Each successful lookup is cached both
 * in netLocationInfo and in the store, so later calls in the same process answer from memory
 * without a request.
 */
package com.jz.common.utils

import android.app.Activity

import com.alibaba.android.arouter.utils.TextUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.city.location.ICityLocationService
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.keel.service.ServiceHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

const val COMMON_GPS_LOCATION_INFO = "common_gps_location_info"
const val COMMON_NET_LOCATION_INFO = "common_net_location_info"
const val COMMON_NET_CITY_CODE = "common_net_city_code"
const val COMMON_GPS_LOCATION_TIME = "common_gps_location_time"

/**
 * @Desc: 定位信息本地存储工具类
 */
object CommonLocationInfoUtil {
    /**
     * Null until a network lookup succeeds; it is never loaded back from the store, so each new
     * process starts empty.
     */
    private var netLocationInfo: CommonLocationInfo? = null

    @JvmStatic
    fun saveGpsLocationInfo(locationInfo: CommonLocationInfo) {
        var detail: String? = ""
        if (!TextUtils.isEmpty(locationInfo.aoiName)) {
            detail = locationInfo.aoiName
        } else {
            detail = locationInfo.poiName
        }
        // Null parts become empty strings, and aoiName wins over poiName when it is not empty. For
        // example, street "A Rd", streetNum "12", an empty aoiName and poiName "Mall" give "A
        // Rd12Mall". Any existing detailAddress is overwritten.
        locationInfo.detailAddress = "${locationInfo.street ?: ""}${locationInfo.streetNum ?: ""}${detail ?: ""}"
        DataStoreProxy.instance().putValue(COMMON_GPS_LOCATION_INFO, locationInfo)
    }

    /**
     * Builds detailAddress by the same rule as saveGpsLocationInfo, but only mutates and returns
     * the passed instance without storing it.
     */
    fun jointDetailAddress(locationInfo: CommonLocationInfo):CommonLocationInfo {
        var detail: String? = ""
        if (!TextUtils.isEmpty(locationInfo.aoiName)) {
            detail = locationInfo.aoiName
        } else {
            detail = locationInfo.poiName
        }
        locationInfo.detailAddress = "${locationInfo.street ?: ""}${locationInfo.streetNum ?: ""}${detail ?: ""}"
        return locationInfo
    }

    @JvmStatic
    fun saveGpsLocationTime(){
        DataStoreProxy.instance().putValue(COMMON_GPS_LOCATION_TIME, System.currentTimeMillis())
    }

    @JvmStatic
    fun isGetGpsLocationToday():Boolean{
       // When no time has been stored, the value read defaults to 0L.
       return DateUtils.isToady(DataStoreProxy.instance().getValue(COMMON_GPS_LOCATION_TIME, 0L))
    }

    @JvmStatic
    fun removeGpsLocationInfo(){
        // Clears the record by storing an empty one, so getLocationInfoFromGps then returns null
        // fields and 0.0 coordinates.
        DataStoreProxy.instance().putValue(COMMON_GPS_LOCATION_INFO, CommonLocationInfo())
    }

    @JvmStatic
    fun getLocationInfoFromGps(): CommonLocationInfo {
        return DataStoreProxy.instance().getValue(COMMON_GPS_LOCATION_INFO, CommonLocationInfo())
    }

    fun getLocationInfoFromNet(): CommonLocationInfo {
        return DataStoreProxy.instance().getValue(COMMON_NET_LOCATION_INFO, CommonLocationInfo())
    }

    fun getLocationInfoCityCodeFromNet(): String {
        return DataStoreProxy.instance().getValue(COMMON_NET_CITY_CODE, "")
    }

    /**
     * 如果有权限，从gps中获取
     * 如果没权限，从网络中获取， 同时获取一次后，不再重复获取
     */
    @JvmStatic
    fun getLocationInfoFromGpsAndNet(
        activity: Activity,
        callBack: LocationInfoCallBack
    ): Disposable? {
        // With GPS permission, the stored GPS record is passed back at once and no request is
        // made, even if that record is empty.
        if (XPermissionUtils.getInstance().isHaveGpsPermission(activity)) {
                callBack.onCallBack(getLocationInfoFromGps())
            return null
        } else{
            val localNetLocationInfo = netLocationInfo
            if (localNetLocationInfo == null){
               // Unlike the one-argument getLocationInfoFromNet, this path does not write
               // COMMON_NET_CITY_CODE.
               return  CommonRepository.getNetworkLocation().map {
                    val netLocationInfo = CommonLocationInfo()
                    netLocationInfo.provinceName= it.province
                    netLocationInfo.cityName=it.city
                    netLocationInfo.cityCode = CityDataRepo.getCityCode(it.city?:"")
                    netLocationInfo
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Sets the object's cache field. The netLocationInfo inside map is a separate
                    // local that only shadows it.
                    netLocationInfo = it
                    callBack.onCallBack(it)
                    DataStoreProxy.instance().putValue(COMMON_NET_LOCATION_INFO, netLocationInfo)
                }, {})
            }else{
                callBack.onCallBack(localNetLocationInfo)
            }
            return null
        }
    }

    /**
     * 返回内容 省份 城市
     */
    @JvmStatic
    fun getLocationInfoFromNet(
        callBack: LocationInfoCallBack?
    ): Disposable? {
        // A cached result is delivered synchronously, and null is returned because no request was
        // started.
        netLocationInfo?.let {
            callBack?.onCallBack(it)
            return null
        }
        return CommonRepository.getNetworkLocation().map {
            val netLocationInfo = CommonLocationInfo()
            netLocationInfo.provinceName= it.province
            netLocationInfo.cityName=it.city
            netLocationInfo.cityCode = CityDataRepo.getCityCode(it.city?:"")
            DataStoreProxy.instance().putValue(COMMON_NET_CITY_CODE, netLocationInfo.cityCode)
            netLocationInfo
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            callBack?.onCallBack(it)
            netLocationInfo = it
            DataStoreProxy.instance().putValue(COMMON_NET_LOCATION_INFO, netLocationInfo)
        }, {})
    }

    @JvmStatic
    fun getLocationInfoFromNetOnlyOnce(){
        // Starts a lookup only when neither the GPS record nor the stored network city code has a
        // value. With a null callback, the result is only cached and stored.
        if (getLocationInfoFromGps().cityCode.isNullOrEmpty() && getLocationInfoCityCodeFromNet().isEmpty()){
            getLocationInfoFromNet(null)
        }
    }

    fun getLocationService() = ServiceHelper.getServiceProvider(ICityLocationService::class.java)
}
