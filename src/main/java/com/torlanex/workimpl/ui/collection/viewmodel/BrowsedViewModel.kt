/*
 * Loads and edits the user's browsing history for two lists, jobs and workers, and reports each
 * result through LiveData fields that a screen observes. Each request is an Rx chain that runs on
 * the io scheduler, is wrapped by LoadingCountProcessTransformer with this view model, and is
 * added to mCompositeDisposable. Fetches post a page of 20 entries. Clear calls post the server's
 * success flag, and delete calls post back the removed entry only on success. Failed fetches and
 * failed deletes post nothing, so observers keep their previous value.
 */
package com.torlanex.workimpl.ui.collection.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.WorkerRepository
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BrowsedViewModel(application: Application) : EasyAndroidViewModel(application) {
    /**
     * 职位浏览记录
     */
    val jobList = MutableLiveData<List<WorkListEntity>?>()

    /**
     * 职员浏览记录
     */
    val workerList = MutableLiveData<List<WorkerEntity>?>()


    /**
     * Receives the success flag of clearFindJobRecordData, true or false, so the screen can react
     * to either outcome.
     */
    val clearFindJob=MutableLiveData<Boolean>()
    /**
     * Receives the exact entry passed to deleteFindJobRecordData once the server confirms, so the
     * screen can remove that same object from its list.
     */
    val deleteFindJob=MutableLiveData<WorkListEntity>()

    val clearFindWorker=MutableLiveData<Boolean>()
    val deleteFindWorker=MutableLiveData<WorkerEntity>()
    /**
     * 获取找工作浏览记录
     */
    fun getFindJobRecord(page: Int) {
        // Requests the given page with a fixed size of 20. The subscriber has no observeOn, so
        // postValue is what hands the list to the main thread.
        mCompositeDisposable.add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .jobBrowsingHistoryList(page, 20)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe { root ->
                    if (root.success()) {
                        jobList.postValue(root.data.list)
                    }
                })
    }

    /**
     * 获取找人浏览记录
     */
    fun getFindWorkerRecord(page: Int) {
        mCompositeDisposable.add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .workerBrowsingHistoryList(page, 20)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe { root ->
                    if (root.success()) {
                        // Flattens each history row into its nested info and copies the row's
                        // viewTime onto info.view_time. Rows with a null info are dropped, so two
                        // rows where one has a null info yield a list of one.
                        val list = arrayListOf<WorkerEntity>()
                        if (root.data != null && !root.data.list.isNullOrEmpty()) {
                            for (item in root.data.list!!) {
                                item.info?.apply { view_time = item.viewTime; list.add(this) }
                            }
                        }
                        // A successful response with null data or an empty list still posts an
                        // empty list, unlike the job fetch.
                        workerList.postValue(list)
                    }
                })
    }

    /**
     * 清空找人浏览记录
     */
    fun clearFindWorkerRecordData(){
        mCompositeDisposable.add(WorkerRepository().workerBrowsingHistoryClear()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe { root->
                clearFindWorker.postValue(root.success())
            })
    }

    /**
     *删除某条找人浏览记录
     * @param item WorkerEntity
     */
    fun deleteFindWorkerRecordData(item:WorkerEntity){
        // Does nothing when user_info is null. Inside apply, this is the user info, hence the
        // labelled this@BrowsedViewModel for the transformer.
        item.user_info?.apply {
            mCompositeDisposable.add(WorkerRepository().workerBrowsingHistoryDelete(this.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this@BrowsedViewModel))
                .subscribe { root->
                    if(root.success()){
                        deleteFindWorker.postValue(item)
                    }
                })
        }
    }

    /**
     * 清空找工作浏览记录
     */
    fun clearFindJobRecordData(){
        mCompositeDisposable.add(WorkerRepository().jobBrowsingHistoryClear()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe { root->
                clearFindJob.postValue(root.success())
            })
    }

    /**
     *删除某条找工作浏览记录
     * @param item WorkListEntity
     */
    fun deleteFindJobRecordData(item:WorkListEntity){
        item.work_info?.apply {
            // Deletes by the pid of work_info. A null work_info skips the request and posts
            // nothing.
            mCompositeDisposable.add(WorkerRepository().jobBrowsingHistoryDelete(this.pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this@BrowsedViewModel))
                .subscribe { root->
                    if(root.success()){
                        deleteFindJob.postValue(item)
                    }
                })
        }
    }
}
