/*
 * Loads and edits the user's saved favourites for jobs and workers, and exposes the results
 * through LiveData that a screen observes. Each call builds an Rx chain on the io scheduler, wraps
 * it in LoadingCountProcessTransformer with this view model, and adds it to mCompositeDisposable.
 * Fetch calls post a page of 20 entries on success. Clear calls post the success flag, and delete
 * calls post the removed entry only on success. Fetches go through ApiManager, while clear and
 * delete build a fresh JobRepository or WorkerRepository for every request.
 */
package com.torlanex.workimpl.ui.collection.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import com.jz.worki.i.IJobMessageService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 收藏ViewModel
 */
class CollectionViewModel(application: Application) : EasyAndroidViewModel(application) {
    /**
     * 收藏职位列表
     */
    val jobList = MutableLiveData<List<WorkListEntity>?>()

    /**
     * 收藏职员列表
     */
    val workerList = MutableLiveData<List<WorkerEntity>?>()


    /**
     * 清空收藏职位操作是否成功
     */
    val clearCollection=MutableLiveData<Boolean>()

    /**
     * 删除职位操作成功的话 返回当前删除的这条数据
     */
    val deleteCollection=MutableLiveData<WorkListEntity>()


    /**
     * 清空收藏职员数据
     */
    val clearCollectionWorker=MutableLiveData<Boolean>()

    /**
     * 删除收藏的职员
     */
    val deleteCollectionWorker=MutableLiveData<WorkerEntity>()
    /**
     * 获取收藏职位列表
     */
    fun getCollectionJob(page: Int) {
        // Fetches a page of 20. A failed response posts nothing, which leaves jobList at its
        // previous value.
        mCompositeDisposable.add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .getMyCollectJob(page, 20)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe { root ->
                    if (root.success()) {
                        jobList.postValue(root.data.list)
                    }
                })
    }

    /**
     * 获取收藏职工列表
     */
    fun getCollectionWorker(page: Int) {
        mCompositeDisposable.add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
                .getMyCollectWorker(page, 20)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe { root ->
                    if (root.success()) {
                        // Unlike the worker browsing history, the list is posted as returned,
                        // without flattening any nested entries.
                        workerList.postValue(root.data.list)
                    }
                })
    }

    /**
     * 清空找人中的收藏
     */
    fun clearCollectionWorkerData(){
        // Posts false as well as true, so the observer sees a result for both outcomes of the
        // clear.
        mCompositeDisposable.add(WorkerRepository().workerFavoriteClear()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe { root->
                clearCollectionWorker.postValue(root.success())
            })
    }

    /**
     * 删除当前选中的收藏数据
     */
    fun deleteCollectionWorkerData(item: WorkerEntity){
        // Skipped when user_info is null. The userInfo label lets the nested apply on the message
        // service still reach this user info's uid.
        item.user_info?.apply userInfo@{
            // Sends the uid with 0 to workerFavorite. The transformer needs
            // this@CollectionViewModel because this, at this point, is the user info.
            mCompositeDisposable.add(WorkerRepository().workerFavorite(this.uid,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this@CollectionViewModel))
                .subscribe { root->
                    if(root.success()){
                        deleteCollectionWorker.postValue(item)
                        // After the entry is posted, the message service receives the same uid and
                        // 0 if a provider is registered. With no provider, this step is skipped
                        // silently.
                        ServiceHelper.getServiceProvider(IJobMessageService::class.java)?.apply {
                            this.modifyCollectGroupExtendInfo(this@userInfo.uid,0)
                        }
                    }
                })
        }
    }

    /**
     * 清空收藏职位
     */
    fun clearCollectionData(){
        mCompositeDisposable.add(JobRepository().jobFavoriteClear()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe { root->
                clearCollection.postValue(root.success())
            })
    }

    /**
     * 删除当前选中的收藏数据
     */
    fun deleteCollectionData(item: WorkListEntity){
        item.work_info?.apply {
            // pid is converted to a string and sent to jobFavorite with 0. A null work_info means
            // no request is made and nothing is posted.
            mCompositeDisposable.add(JobRepository().jobFavorite(this.pid.toString(),0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this@CollectionViewModel))
                .subscribe { root->
                    if(root.success()){
                        deleteCollection.postValue(item)
                    }
                })
        }
    }
}
