/*
 * Pages through the job list for the user given by uid and keeps the page counter here. refresh
 * loads page 1 into listData, and loadMore loads the next page into moreListData. Each successful
 * response also posts a display name to userNickName. uid must be set before either call.
 */
package com.torlanex.jlongg.new_base_ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordMoreJobBean
import com.torlanex.jlongg.new_base_ui.model.MApiOfContactEncrypt
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import io.reactivex.schedulers.Schedulers

class ContactRecordMoreJobViewModel(application: Application) : EasyAndroidViewModel(application) {

    var listData = MutableLiveData<ContactRecordMoreJobBean>()
    var moreListData = MutableLiveData<ContactRecordMoreJobBean>()

    var userNickName = MutableLiveData<String>()

    var page = 1
    /**
     * Sent as toLongOrNull, so an empty or non-numeric uid requests with a null id.
     */
    var uid = ""

    private fun getContactRecordMoreJob() {
        // Routing uses this captured page, not the live counter.
        val requestPage = page
        mCompositeDisposable.add(
            ApiManager.getAnnotationApiService(MApiOfContactEncrypt::class.java)
                .getMoreJob(page, uid.toLongOrNull())
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                .subscribe({
                    if (it.success()) {
                        if (requestPage == 1) {
                            // Takes the name from the first item's user_info. It uses show_name if
                            // it is non-empty, otherwise real_name, otherwise the response's
                            // nick_name. For example, an empty show_name with real_name "A" yields
                            // "A".
                            it.data.list?.takeIf { it.size > 0 }?.get(0)?.apply {
                                val nickName = when {
                                    user_info?.show_name.isNullOrEmpty() -> {
                                        when {
                                            user_info?.real_name.isNullOrEmpty() -> it.data.nick_name
                                            else -> user_info?.real_name
                                        }
                                    }
                                    else -> user_info?.show_name
                                }
                                userNickName.postValue(nickName ?: "")
                            }?:kotlin.run {
                                userNickName.postValue(it.data.nick_name ?: "")
                            }
                        }else{
                            // Later pages skip the per-item lookup and use only the response's
                            // nick_name.
                            userNickName.postValue(it.data.nick_name ?: "")
                        }
                        if (requestPage > 1) {
                            moreListData.postValue(it.data)
                        } else {
                            listData.postValue(it.data)
                        }
                    }
                }, {
                    // An error undoes the loadMore increment but keeps the page at 1 or above.
                    if (page > 1) page--
                })
        )
    }

    fun loadMore() {
        page++
        getContactRecordMoreJob()
    }

    fun refresh() {
        page = 1
        getContactRecordMoreJob()
    }
}
