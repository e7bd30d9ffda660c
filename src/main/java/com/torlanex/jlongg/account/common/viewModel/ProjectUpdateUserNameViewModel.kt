/*
 * Requests a user-name change from CommonRepository and turns the reply into LiveData: a success
 * with state 1 posts true, and any other reply posts its message as an error, while
 * resourceDispose cancels the pending request.
 */
package com.torlanex.jlongg.account.common.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.loading
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ProjectUpdateUserNameViewModel(application: Application) : EasyAndroidViewModel(application) {
    var mUpdateNameLiveData= MutableLiveData<Boolean>()
    var mUpdateNameErrorLiveData= MutableLiveData<String>()
    var subscribe: Disposable? = null

    /**
     * Each call replaces subscribe, so resourceDispose only cancels the most recent request.
     */
    fun updateUserName(name: String) {
        subscribe = CommonRepository.updateUserName(name).loading(this).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it.success()&& it.state==1) {
                mUpdateNameLiveData.postValue(true)
            }else{
                mUpdateNameErrorLiveData.postValue(it.msg)
            }
        }
    }

    fun resourceDispose() {
        subscribe?.dispose()
    }
}
