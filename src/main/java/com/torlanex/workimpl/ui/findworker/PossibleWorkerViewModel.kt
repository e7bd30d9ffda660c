/*
 * Loads one page of possible workers for a pid, 20 per page, from WorkerListRepository and
 * publishes it in mWorkersData for PossibleWorkerActivity. Any failure is published as null.
 */
package com.torlanex.workimpl.ui.findworker

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.repo.WorkerListRepository
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers

class PossibleWorkerViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    var mWorkersData = MutableLiveData<WorkerListEntityResult?>()

    fun getPossibleWorkerData(pid: String, page: Int) {
        // The transformers add loading-count tracking, business-error tips and system-exception
        // tips before subscribing. add registers the subscription with the view model.
        add(WorkerListRepository.getPossibleWorkerData(pid, page, 20)
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success()) {
                    mWorkersData.postValue(it.data)
                } else {
                    // A response without success posts null, just like a stream error, so the
                    // activity shows an empty or final page.
                    mWorkersData.postValue(null)
                }
            }, {
                mWorkersData.postValue(null)
            }))
    }
}
