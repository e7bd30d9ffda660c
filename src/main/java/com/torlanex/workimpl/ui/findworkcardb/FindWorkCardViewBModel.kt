/*
 * Submits the chosen work type ids and city codes through WorkRepository.updateWorkerInfo and
 * reports the outcome as a Boolean LiveData. The request is wrapped in the same three scaffold
 * transformers as the other requests and registered with add. Success here depends only on the
 * response's success(), with no check of a status field.
 */
package com.torlanex.workimpl.ui.findworkcardb

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.repo.WorkRepository
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

class FindWorkCardViewBModel(application: Application) : EasyAndroidViewModelKt(application) {

    companion object{
        private const val TAG = "FindWorkCardViewBModel"
    }

    private val mWorkRepository = WorkRepository()

    private val _mPublishFindWorkLiveData = MutableLiveData<Boolean>()
    val mPublishFindWorkLiveData: LiveData<Boolean> get() = _mPublishFindWorkLiveData

    /**
     * Both arguments are passed through unchanged as single strings; the caller builds any joined
     * id lists before calling.
     */
    fun publishFindWork(workTypeIds:String, cityCodes:String){
        add(mWorkRepository.updateWorkerInfo(workTypeIds, cityCodes)
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe {
                // Any successful response yields true, whatever its data holds.
                _mPublishFindWorkLiveData.value = it.success()
            })

    }

}
