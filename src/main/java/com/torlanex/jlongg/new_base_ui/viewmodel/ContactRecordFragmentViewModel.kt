/*
 * Pages through contact records and keeps the current page in the view model. refresh resets the
 * page to 1 and loadMore increments it. Both then call getContactRecord, which requests 20 items
 * using the stored type and from values. Results for page 1 go to listData, and results for later
 * pages go to moreListData. An error rolls the page back.
 */
package com.torlanex.jlongg.new_base_ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean
import com.torlanex.jlongg.new_base_ui.model.MApiOfContactEncrypt
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import io.reactivex.schedulers.Schedulers

class ContactRecordFragmentViewModel(application: Application) : EasyAndroidViewModel(application) {

    var listData = MutableLiveData<List<ContactRecordBean.ContactRecordDataBean>>()
    var moreListData = MutableLiveData<List<ContactRecordBean.ContactRecordDataBean>>()

    /**
     * The page counter is shared by refresh, loadMore and the error handler.
     */
    var page = 1
    private var from = 0
    private var type = 2

    /** 1 when the page was opened from a notice, else 0. */
    fun setFrom(from: Int) {
        this.from = from
    }

    /** 1 who contacted me, 2 whom I contacted. */
    fun setType(type: Int) {
        this.type = type
    }

    private fun getContactRecord(contactType: Int?) {
        // Captures the page at request time, so the response is routed by the page it asked for.
        val requestPage = page
        mCompositeDisposable.add(
            ApiManager.getAnnotationApiService(MApiOfContactEncrypt::class.java)
                .getContactRecord(page, type, from, 20, contactType)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                .subscribe({
                    // A response that is not successful posts nothing and leaves the page where it
                    // was.
                    if (it.success()) {
                        if (requestPage > 1) {
                            moreListData.postValue(it.data.list)
                        } else {
                            listData.postValue(it.data.list)
                        }
                    }
                }, {
                    // Undoes the loadMore increment but never goes below 1. A failure on page 3
                    // leaves the page at 2.
                    if (page > 1) {
                        page--
                    }
                })
        )
    }

    fun loadMore(contactType: Int?) {
        page++
        getContactRecord(contactType)
    }

    fun refresh(contactType: Int?) {
        page = 1
        getContactRecord(contactType)
    }
}
