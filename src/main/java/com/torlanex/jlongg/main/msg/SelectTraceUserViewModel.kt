/*
 * Loads worker details for followed users in pages, where each page is one pre-built chunk of user
 * ids in chunkUserIdList, which the caller must set first. refresh requests chunk 0 and resets
 * page to 1. loadMore requests the chunk at index page and then increments it, so page counts the
 * chunks requested since the last refresh. Each chunk goes to the server as "uids", and only a
 * non-empty parsed list is posted to followUserWorker.
 */
package com.torlanex.jlongg.main.msg

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.jz.basic.json.JsonProxy
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 关注的人UserViewModel
 */
class SelectTraceUserViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    var page: Int = 1

    private val _followUserWorker = MutableLiveData<List<WorkerEntity>>()
    val followUserWorker: LiveData<List<WorkerEntity>> get() = _followUserWorker

    /**
     * refresh needs at least one chunk, and loadMore needs page below the chunk count; otherwise
     * the index access throws IndexOutOfBoundsException.
     */
    var chunkUserIdList: List<List<Long>> = emptyList()


    /**
     * 刷新
     */
    fun refresh() {
        page = 1

        logE("===$page,,=${chunkUserIdList.size}==chunkUserIdList=page==${Gson().toJson(chunkUserIdList[0])}")
        getFollowChatWorker(chunkUserIdList[0])
    }


    /**
     * 加载更多
     */
    fun loadMore() {
        // Example: after refresh, page is 1, so the first loadMore sends chunk 1 and leaves page
        // at 2.
        val userIdList =
            chunkUserIdList[page]
        page += 1
        logE("===$page,,=${chunkUserIdList.size}==chunkUserIdList=loadMore==${Gson().toJson(userIdList)}")
        getFollowChatWorker(userIdList)
    }


    fun getFollowChatWorker(workerUid: List<Long>) {

        val requestMap = mutableMapOf<String, Any>()
        requestMap["uids"] = workerUid

        CommonRepository.getFollowChatWorker(requestMap).loading(this).observeOn(AndroidSchedulers.mainThread())
            .subscribe { root ->
                if (root.success() && root.data != null) {
                    val result = JsonProxy.instance().toJson(root.data)
                    val response = JsonProxy.instance()
                        .fromJson(result, WorkerListEntityResult::class.java)
                    // An empty or missing list posts nothing, so observers keep the previous
                    // value.
                    if (response?.list != null && response.list!!.isNotEmpty()) {
                        _followUserWorker.postValue(response.list)
                    }
                }
            }.add()


    }


}
