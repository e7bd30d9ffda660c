/*
 * Loads one user-info configuration flag from the server and exposes, as a LiveData Boolean,
 * whether its status equals 1. setUserInfoConfig sends a new status and then calls
 * getUserInfoConfig, so the LiveData shows the value the server stored rather than the one
 * requested.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class SingleItemSettingViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    private val mSetModuleRepository: SetModuleRepository = SetModuleRepository()
    private val mOpenPopFrameLive: MutableLiveData<Boolean> = MutableLiveData()

    fun getOpenPopFrameLive(): LiveData<Boolean> = mOpenPopFrameLive
    fun getUserInfoConfig() {
        mSetModuleRepository.getUserInfoConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe {
                // If data or config is null, nothing is posted and observers keep their last
                // value; any status other than 1 gives false.
                if (it.data != null && it.data?.config != null) {
                    mOpenPopFrameLive.value = it.data?.config!!.status == 1
                }
            }
            .add()
    }

    fun setUserInfoConfig(status: String) {
        val params: MutableMap<String, String> = HashMap()
        params["type"] = "1"
        params["status"] = status
        mSetModuleRepository.updateUserInfoConfig(status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Re-fetches whatever the update response contains, so the flag always comes from
                // the server's current state.
                getUserInfoConfig()
            }
            .add()
    }

}
