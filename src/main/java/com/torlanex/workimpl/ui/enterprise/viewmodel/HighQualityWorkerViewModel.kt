/*
 * Loads worker lists, a single worker's detail and enterprise equity data from repositories
 * through RxJava chains, and publishes each result through a private MutableLiveData exposed as
 * read-only LiveData. Both list loaders write to the same list LiveData, so observers see
 * whichever response arrives last. Every subscription is handed to add() on the base view model.
 */
package com.torlanex.workimpl.ui.enterprise.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.workerlist.TopUsersWorkerListEntityResult
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers

class HighQualityWorkerViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {
    private val _mWorkerListLiveData =
        MutableLiveData<TopUsersWorkerListEntityResult>()
    private val _currentUser =
        MutableLiveData<WorkerDetailBean>()

    private val _equity =
        MutableLiveData<EnterpriseEquityBean>()
    val mEquity: LiveData<EnterpriseEquityBean> get() = _equity
    val mWorkerListLiveData: LiveData<TopUsersWorkerListEntityResult>
        get() = _mWorkerListLiveData

    val mCurrentUser: LiveData<WorkerDetailBean>
        get() = _currentUser


    fun getHighQualityWorkerData(pid: Int, pageSize: Int) {
        WorkerListRepository.getHighQualityWorkerData(pid, pageSize, 20).loading(this).exceptionSystemOrBusiness()
            .toastException(this).subscribeIo().observeMain().subscribe({ root ->
                _mWorkerListLiveData.value = root.data
            }, {
                // On error the list is cleared to null, so observers of mWorkerListLiveData must
                // handle a null value.
                _mWorkerListLiveData.value = null
            }).add()
    }
    /**
     * Shares _mWorkerListLiveData with getHighQualityWorkerData, so calling both replaces one list
     * with the other.
     */
    fun getHighBuildWorkerData(page: Int, workType:String, cityCode:String) {

        WorkerListRepository.getConstructionExcellentWorkerData(page, workType = workType, cityCode = cityCode).loading(this).exceptionSystemOrBusiness()
            .toastException(this).subscribeIo().observeMain().subscribe({ root ->
                _mWorkerListLiveData.value = root.data
            }, {
                _mWorkerListLiveData.value = null
            }).add()
    }

    fun getWorkDetail(userId: String) {
        // Only a response whose success() is true updates _currentUser. Failed responses and
        // errors are ignored, and the previous value stays.
        WorkerRepository().getWorkerDetail(userId).subscribeIo().observeOn(AndroidSchedulers.mainThread()).subscribe({root->
            if(root.success()){
                _currentUser.value = root.data
            }
        }, { }).add()
    }

    fun getEnterpriseEquity() {
        // No switch to the main thread comes before this subscribe, so the result is delivered
        // with postValue, which may be called from any thread, instead of assigning value.
        WorkRepository().getEnterpriseEquity().subscribeIo().subscribe ({ root: RespRoot<EnterpriseEquityBean> ->
            if (root.success()){
                _equity.postValue(root.data)
            }
        }, { }).add()
    }
}
