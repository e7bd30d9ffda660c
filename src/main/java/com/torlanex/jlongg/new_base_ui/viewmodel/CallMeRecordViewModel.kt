/*
 * Loads one page of "contacted me" records with a fixed page size of 20 and posts the list to
 * listDataLiveData.
 */
package com.torlanex.jlongg.new_base_ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean
import com.torlanex.jlongg.new_base_ui.model.MApiOfContactEncrypt
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import io.reactivex.schedulers.Schedulers

class CallMeRecordViewModel(application: Application) : EasyAndroidViewModel(application) {

    var listDataLiveData = MutableLiveData<List<ContactRecordBean.ContactRecordDataBean>>()

    fun getRecordList(page: Int, pid: Int, type: Int) {
        // The caller supplies the page number, and the view model keeps no paging state. On
        // success, data.list is posted. On any error, null is posted, so observers must treat a
        // null list as a failed load.
        mCompositeDisposable.add(
            ApiManager.getAnnotationApiService(MApiOfContactEncrypt::class.java)
                .getCallMeRecord(page, 20, type, pid)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe(
                    { listDataLiveData.postValue(it.data.list) },
                    { listDataLiveData.postValue(null) })
        )
    }

}
