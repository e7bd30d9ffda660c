/*
 * Loads paged lists for a three-tab interactive screen and publishes each list through its own
 * read-only LiveData, choosing endpoints by whether the user's role is 2. Each loader takes a
 * repository stream, moves results to the main thread, composes it with
 * BusinessErrTipsProcessTransformer, and replaces the target LiveData value with the received
 * list, or with an empty list on error. Every subscription is passed to the base class's add. Two
 * further checks report whether more jobs can be opened and whether the user has any recruiting
 * project.
 */
package com.torlanex.workimpl.ui.interactive

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.worklist.InteractiveViewedMeBossBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.repo.InteractiveRepository
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.iservice.IWorkInAppService

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Each category keeps a private MutableLiveData that only this class writes, exposed as a
 * LiveData.
 */
class InteractiveViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    private val mInteractiveRepository = InteractiveRepository()
    private val _mNewJobsLiveData = MutableLiveData<List<WorkListEntity>>()
    val mNewJobsLiveData: LiveData<List<WorkListEntity>>
        get() = _mNewJobsLiveData
    private val _mNewWorkersLiveData = MutableLiveData<List<WorkerEntity>>()
    val mNewWorkersLiveData: LiveData<List<WorkerEntity>>
        get() = _mNewWorkersLiveData
    private val _mViewedMeBossesLiveData = MutableLiveData<List<InteractiveViewedMeBossBean>>()
    val mViewedMeBossesLiveData: LiveData<List<InteractiveViewedMeBossBean>> = _mViewedMeBossesLiveData
    private val _mViewedMeWorkersLiveData = MutableLiveData<List<WorkerEntity>>()
    val mViewedMeWorkersLiveData: LiveData<List<WorkerEntity>> = _mViewedMeWorkersLiveData
    private val _mViewedJobsLiveData = MutableLiveData<List<WorkListEntity>>()
    val mViewedJobsLiveData: LiveData<List<WorkListEntity>>
        get() = _mViewedJobsLiveData
    private val _mViewedResumesLiveData = MutableLiveData<List<WorkerEntity>>()
    val mViewedResumesLiveData: LiveData<List<WorkerEntity>>
        get() = _mViewedResumesLiveData

    /**
     * Returns three titles, and only the first depends on the role.
     */
    fun getTabLayoutItems(): List<String> {
        return mutableListOf(
            if (UserManager.getUserRole() == 2) "新牛人" else "新岗位",
            "看过我",
            "我看过"
        )
    }

    /**
     * Each result overwrites the previous value rather than appending, so loading page 2 replaces
     * page 1 here, and any accumulation across pages must happen in the observer.
     */
    fun getNewJobsData(pageNum: Int, pageSize: Int = 20) {
        mInteractiveRepository.getInteractiveNewJobs(pageNum, pageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({ resp ->
                _mNewJobsLiveData.value = resp.data?.list ?: emptyList()
            }, {
                // Failure and an empty page both end as an empty list, so observers cannot tell
                // them apart.
                _mNewJobsLiveData.value = emptyList()
            }).also {
                // Registers the subscription with the base view model through add.
                add(it)
            }
    }

    /**
     * Has no role check of its own, unlike the two viewed loaders below.
     */
    fun getNewWorkersData(pageNum: Int, pageSize: Int = 20) {
        mInteractiveRepository.getInteractiveNewWorkers(pageNum, pageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({ resp ->
                _mNewWorkersLiveData.value = resp.data?.list ?: emptyList()
            }, {
                _mNewWorkersLiveData.value = emptyList()
            }).also {
                add(it)
            }
    }

    fun getViewedMeData(pageNum: Int, pageSize: Int = 20) {
        // Only one of the two viewed-me LiveData is updated per call: workers for role 2, bosses
        // otherwise.
        if (UserManager.getUserRole() == 2) {
            mInteractiveRepository.getInteractiveViewedMeWorkers(pageNum, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({ resp ->
                    _mViewedMeWorkersLiveData.value = resp.data?.list ?: emptyList()
                }, {
                    _mViewedMeWorkersLiveData.value = emptyList()
                }).also {
                    add(it)
                }
        } else {
            mInteractiveRepository.getInteractiveViewedMeBosses(pageNum, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({ resp ->
                    _mViewedMeBossesLiveData.value = resp.data?.list ?: emptyList()
                }, {
                    _mViewedMeBossesLiveData.value = emptyList()
                }).also {
                    add(it)
                }
        }
    }

    fun getViewedData(pageNum: Int, pageSize: Int = 20) {
        // For role 2 the response entries wrap worker info, which is unwrapped before publishing.
        if (UserManager.getUserRole() == 2) {
            mInteractiveRepository.getInteractiveViewedResumes(pageNum, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({ resp ->
                    // Keep only entries with worker info and copy the view time onto it
                    val list = resp.data?.list
                        ?.filter { it.info != null }
                        ?.map {
                            // The filter above excludes null info, and the original info objects
                            // are mutated in place. For example, entries (A, viewTime 5), (null
                            // info) and (B, viewTime null) become [A with view_time 5, B with
                            // view_time 0].
                            it.info!!.apply {
                                view_time = it.viewTime ?: 0
                            }
                        } ?: emptyList()
                    _mViewedResumesLiveData.value = list
                }, {
                    _mViewedResumesLiveData.value = emptyList()
                }).also {
                    add(it)
                }
        } else {
            mInteractiveRepository.getInteractiveViewedJobs(pageNum, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({ resp ->
                    _mViewedJobsLiveData.value = resp.data?.list ?: emptyList()
                }, {
                    _mViewedJobsLiveData.value = emptyList()
                }).also {
                    add(it)
                }
        }
    }

    private val _mMoreJobResultLiveData = MutableLiveData<Boolean>()
    val mMoreJobResultLiveData: LiveData<Boolean>
        get() = _mMoreJobResultLiveData
    fun checkMoreJob(uid: String?) {
        // If no IWorkInAppService provider is found, nothing runs and mMoreJobResultLiveData keeps
        // its previous value.
        ServiceHelper.getServiceProvider(IWorkInAppService::class.java)?.let {
            // A null stream from checkMoreJob skips the whole chain. This path uses
            // LoadingCountProcessTransformer instead of the error-tips transformer.
            it.checkMoreJob(uid)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.compose(LoadingCountProcessTransformer(this))
                ?.subscribe({ canMore ->
                    if (canMore == true) {
                        it.openMoreJobPage(uid)
                    }
                    // Publishes canMore as received, so the value may be null.
                    _mMoreJobResultLiveData.value = canMore
                }, {
                    // An error is reported as false, the same as a negative answer.
                    _mMoreJobResultLiveData.value = false
                })
                ?.also { add(it) }
        }
    }

    private val _mMyRecruitingLiveData = MutableLiveData<Boolean>()
    val mMyRecruitingLiveData: LiveData<Boolean> = _mMyRecruitingLiveData
    fun checkMyRecruiting() {
        // Asks for a single item on page 1 with status "1", which is enough to test whether any
        // exists. With no observeOn the callback thread is not fixed, which is why postValue is
        // used.
        CommonRepository.getMyRecruit(
            mutableMapOf("pagesize" to 1, "pg" to 1, "status" to "1", "job_type" to 0)
        ).subscribe({
            // Null data, a null project_list or an empty project_list all give false.
            _mMyRecruitingLiveData.postValue(!it.data?.project_list.isNullOrEmpty())
        }, {
            _mMyRecruitingLiveData.postValue(false)
        }).also {
            add(it)
        }
    }

}
