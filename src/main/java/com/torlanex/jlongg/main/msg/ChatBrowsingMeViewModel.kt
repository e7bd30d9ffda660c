/*
 * Requests one page of the current user's job view records and publishes the reply to
 * browsingMeUserWorker as a WorkerListEntityResult. Only a successful reply with non-null data
 * that parses into the typed result is posted. Any other reply leaves the LiveData unchanged.
 */
package com.torlanex.jlongg.main.msg

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.jz.basic.json.JsonProxy
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.loading
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 类描述: 浏览我的
 */
class ChatBrowsingMeViewModel(application: Application) : EasyAndroidViewModelKt(application) {


    private val _browsingMeUserWorker = MutableLiveData<WorkerListEntityResult>()
    val browsingMeUserWorker: LiveData<WorkerListEntityResult> get() = _browsingMeUserWorker


    /**
     * 浏览我的记录
     */
    fun getMyJobViewRecords(pg: Int) {
        // The page size is fixed at 20 per request, and pg selects the page.
        val result = CommonRepository.getMyJobViewRecords(pg, 20).loading(this).observeOn(AndroidSchedulers.mainThread())
        result.subscribe { root ->
            if (root.success() && root.data != null) {
                // The untyped data is turned back into JSON and parsed again to get a
                // WorkerListEntityResult.
                val result = JsonProxy.instance().toJson(root.data)
                val response = JsonProxy.instance().fromJson(result, WorkerListEntityResult::class.java)
                if (response != null) {
                    _browsingMeUserWorker.postValue(response)
                }
            }

        }.add()

    }


}
