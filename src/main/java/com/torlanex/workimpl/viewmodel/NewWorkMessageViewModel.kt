/*
 * Refreshes the locally cached list of new work messages from the server and republishes it
 * through LiveData. The cache is loaded once at construction. A refresh merges server items into
 * it by pid while keeping the local create_time, unReadTip and pullTime, then writes the result
 * back to the data store under a per-user key. The cache is posted even when the request brings
 * nothing new.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.worklist.NewMessageWorkListEntity
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.util.worklist.NewWorkMessageUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.loading
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.schedulers.Schedulers

class NewWorkMessageViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    // 当前的新消息列表 这里和本地存储数据一致
    private var workMessageDetailData: NewMessageWorkListEntity? = NewWorkMessageUtil.getWorkMessageDetailData()

    // 刷新新消息入职列表liveData
    private val mRefreshNewWorkListLive = MutableLiveData<NewMessageWorkListEntity>()
    val refreshNewWorkListLive: LiveData<NewMessageWorkListEntity>
        get() = mRefreshNewWorkListLive

    /**
     * 刷新新消息入职列表
     */
    fun refreshNewWorkMessage() {
        val refreshListDisposable = ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
            .refreshNewWorkMessage()
            .subscribeOn(Schedulers.io())
            .loading(this)
            .subscribe { resp ->
                if (resp.success() && resp.data != null && resp.data?.list.isNullOrEmpty().not()) {
                    // Only entries already in the cache are replaced, and server items with no
                    // matching pid are ignored, so the cached list keeps its length and order.
                    workMessageDetailData?.run {
                        if (this.list.isNullOrEmpty().not()) {
                            // The index follows the position of job so that the matching slot can
                            // be replaced in place during forEach.
                            var index = 0
                            this.list.forEach { job ->
                                val refreshedJob = resp.data?.list?.firstOrNull { item ->
                                    item.work_info?.pid == job.work_info?.pid
                                }
                                val workInfo = job.work_info
                                val workInfoRefresh = refreshedJob?.work_info
                                if (refreshedJob != null && workInfoRefresh != null && workInfo != null) {
                                    workInfoRefresh.create_time = workInfo.create_time
                                    refreshedJob.unReadTip = job.unReadTip
                                    refreshedJob.pullTime = job.pullTime
                                    this.list[index] = refreshedJob
                                }
                                index++
                            }
                        }
                        // 保存到本地
                        DataStoreProxy.instance()
                            .putValue("new_work_message_key" + UserManager.getUserId(), JsonProxy.instance().toJson(this))
                    }
                }
                //刷到啥就是啥
                workMessageDetailData?.let {
                    // This runs whether the response failed, was empty or was merged, so observers
                    // get the current cache whenever it is non-null.
                    mRefreshNewWorkListLive.postValue(it)
                }
            }

        refreshListDisposable.add()
    }
}
