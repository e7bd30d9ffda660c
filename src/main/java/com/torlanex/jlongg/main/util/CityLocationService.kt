/*
 * Turns either location source into one CommonLocationInfo and passes it through answer, which
 * logs it and calls the one stored listener. init must run before startGpsLocation, which reads
 * the lateinit context. A result that arrives before setLocationCallbackListener is only logged,
 * and setting a new listener redirects any answer still pending.
 */
package com.torlanex.jlongg.main.util

import android.content.Context
import com.jz.common.city.location.ICityLocationService
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.torlanex.jlongg.main.bean.CityInfoMode
import com.torlanex.library.base.utils.LUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The app shell's [ICityLocationService] (registered at the start): a GPS fix through AMap's location
 * client ([LocationUtils], which also keeps it as the common layer's GPS location), or, without the
 * location permission, the network address's province and city (AMap's IP location,
 * [CommonRepository.getNetworkLocation]). Each answer, a failure too, goes to the listener set last.
 */
class CityLocationService : ICityLocationService {
    private lateinit var context: Context
    private var listener: ((status: Boolean, location: CommonLocationInfo) -> Unit)? = null
    /**
     * The network lookup in flight, held so that the next start can cancel it.
     */
    private var netRequest: Disposable? = null

    override fun init(context: Context) {
        // The application context is preferred over the one given; the given one is used when it
        // is absent.
        this.context = context.applicationContext ?: context
    }

    override fun setLocationCallbackListener(listener: (status: Boolean, location: CommonLocationInfo) -> Unit) {
        this.listener = listener
    }

    override fun startGpsLocation() {
        // No reference to this LocationUtils is kept, so, unlike the network lookup, a GPS start
        // is not cancelled here by the next one.
        LocationUtils(context, object : LocationUtils.LoctionListener {
            override fun loctionSuccess(mCityInfo: CityInfoMode) {
                answer(true, CommonLocationInfoUtil.jointDetailAddress(CommonLocationInfo(
                    mCityInfo.province_code, mCityInfo.province_name, mCityInfo.city_code, mCityInfo.city_name,
                    mCityInfo.hometown_code, mCityInfo.hometown_name, mCityInfo.street, mCityInfo.streetNum,
                    mCityInfo.poiName, mCityInfo.aoiName, null, mCityInfo.latitude, mCityInfo.longitude)))
            }

            // A failed fix answers with status false and an empty location.
            override fun loctionFail() = answer(false, CommonLocationInfo())
        }).initAMapLocation()
    }

    override fun startNetWorkLocation() {
        // Disposing first means overlapping calls give one answer, from the newest request.
        netRequest?.dispose()
        // The status is true only when the city name maps to a code in the local city data. An
        // answer whose city is unknown there reaches the listener as a failure, though it still
        // carries the province name.
        netRequest = CommonRepository.getNetworkLocation()
            .map { CommonLocationInfo(provinceName = it.province, cityName = it.city, cityCode = CityDataRepo.getCityCode(it.city ?: "")) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer(!it.cityCode.isNullOrEmpty(), it) }, {
                // A network error answers like a failed GPS fix.
                LUtils.e("HCS_LOCATION_DEBUG", "=== 网络定位失败: $it ===")
                answer(false, CommonLocationInfo())
            })
    }

    private fun answer(status: Boolean, location: CommonLocationInfo) {
        LUtils.e("HCS_LOCATION_DEBUG", "=== 定位结果 status=$status city=${location.cityName} ===")
        listener?.invoke(status, location)
    }
}
