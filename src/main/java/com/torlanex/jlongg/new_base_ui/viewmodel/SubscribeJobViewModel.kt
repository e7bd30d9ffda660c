/*
 * Loads the user's job subscription data over the network and publishes the results through
 * LiveData for observers. refresh() and loadMore() set the shared page counter and then call the
 * private list loader. The loader sends pages of 20 filtered by city and jobKey, so set those
 * fields before refreshing. Page 1 results go to listData and later pages to moreListData. Each
 * request's disposable is added to mCompositeDisposable.
 */
package com.torlanex.jlongg.new_base_ui.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.subscribe.MySubscribeJobBean
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class SubscribeJobViewModel(application: Application) : EasyAndroidViewModel(application) {

    var listData = MutableLiveData<WorkListEntityResult>() //获取到的数据
    var moreListData = MutableLiveData<WorkListEntityResult>() //加载更多获取的数据
    var selectData = MutableLiveData<MySubscribeJobBean>() //获取到的数据

    var page = 1
    var city = ""
    var jobKey = ""

    private fun getSubscribeJobList() {
        // The page is copied when the request starts, so the response is routed by the page it
        // asked for, even if refresh or loadMore changes page before it returns.
        val requestPage = page
        mCompositeDisposable.add(
            ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .getSubscribeJobList(page, city, jobKey, 20)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .doOnError { Log.i("NSJ", "异常=" + it.message) }
                .subscribe({
                    // A response that is not successful posts nothing to either LiveData.
                    if (it.success()) {
                        // Example: refresh sets requestPage 1, so the data goes to listData; two
                        // loadMore calls give requestPage 3, so it goes to moreListData.
                        if (requestPage > 1)
                            // postValue hands the value to the main thread whichever thread this
                            // callback runs on; no observeOn is applied here.
                            moreListData.postValue(it.data)
                        else listData.postValue(it.data)
                    }
                }, {
                    // This reads the current page, not requestPage, so after two loadMore calls
                    // (page 3) an error lowers it to 2, and page never drops below 1.
                    if (page > 1) page--
                })
        )
    }

    fun setSubscribeJobStatus() {
        // Serialized below as the JSON body {"status":1}.
        val hashMap = hashMapOf<String, Any>()
        hashMap["status"] = 1
        mCompositeDisposable.add(
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .setSubscribeJobStatus(
                    JSONObject(
                        hashMap
                    ).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                )
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe { }
        )
    }

    fun getMySubscribeJob() {
        mCompositeDisposable.add(
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .getMySubscribeJob()
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe {
                    if (it.success()) {
                        // Only a successful response updates selectData.
                        selectData.postValue(it.data)
                    }
                }
        )
    }

    fun loadMore() {
        // page is raised before the request and stays raised whatever the response, except on an
        // error.
        page++
        getSubscribeJobList()
    }


    fun refresh() {
        // Resetting to 1 makes the loader route the result to listData.
        page = 1
        getSubscribeJobList()
    }
}
