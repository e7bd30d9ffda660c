/*
 * Fetches one page of mixed job listings, 20 per page with sort_id 7, and publishes it on
 * mFitJobLiveData. Page 1 sends an empty session string. Later pages send back the sess_data kept
 * from the last non-empty response, and that value is copied onto each returned entity. An empty
 * list or an error posts null.
 */
package com.torlanex.workimpl.ui.diverting

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.repo.WorkListRepository
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

class DivertPageViewMode(application: Application) : EasyAndroidViewModelKt(application) {
    var mFitJobLiveData = MutableLiveData<List<WorkListEntity>>()
    /**
     * Session token from the last non-empty response; it is sent only when page is above 1.
     */
    private  var sesData:String? = null

    fun getWorkListData(city_code:String? = null, work_type_id:String? = null,page:Int = 1) {
        WorkListRepository.getFindJobListFromMix(city_code,work_type_id, null, null,
                pageIndex = page, pageSize = 20, sess_data = if(page == 1) "" else sesData,sort_id = 7)
                .loading(this).exceptionSystem().exceptionBusiness().toastException(this).subscribe({
                    // A page with no items posts null and keeps the previous sesData for the next
                    // request.
                    if(it.data == null || it.data?.list.isNullOrEmpty()){
                        mFitJobLiveData.postValue(null)
                    }else{
                        sesData = it.data?.sess_data
                        it.data?.sess_data?.let { sess ->
                            it.data?.list?.forEach {
                                it.sessData = sess
                            }
                        }
                        mFitJobLiveData.postValue(it.data?.list)
                    }
                },{
                    mFitJobLiveData.postValue(null)
                }).add()
    }
}
