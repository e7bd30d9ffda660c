package com.torlanex.workimpl.ui.cityselector

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonElement
import com.jz.common.city.db.CityDataPoUtils
import com.jz.room.CommonModuleRoomAccessor
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The city selector page's data: the backend's city tree (loadAllCityData) is kept in the city
 * table, then [mAllCityLiveData] tells the page the selector can be built from it.
 */
class CitySelectorViewModel(application: Application) : EasyAndroidViewModel(application) {
    val mAllCityLiveData = MutableLiveData<Boolean>()

    fun getAllCityData() = loadAllCityData()

    /** Keeps the fetched tree (flattened into the table's rows) and then tells the page. */
    fun flushCityData(list: List<JsonElement>) {
        add(Completable.fromAction {
            CommonModuleRoomAccessor.cityDataDao.flushCityDataList(CityDataPoUtils.getCityDataPoList(list))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mAllCityLiveData.value = true }, { mAllCityLiveData.value = false }))
    }
}
