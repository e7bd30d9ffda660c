/*
 * Runs the my-recruitment list screen's job actions, such as loading pages, pinning, marking full,
 * deleting, stopping, refreshing and republishing a job. Each action method builds one RxJava
 * request through a repository or the annotated API service and reports the outcome by posting
 * into one of the LiveData fields the fragment observes. Most chains pass the `Disposable` to
 * `add`, which ties them to this ViewModel. Failures mostly arrive as the throwable message on
 * `showToastLiveData`, but `getPublishRecruit` and `setStickyStatus` post a result with null or
 * false instead. `removePrecisePid` and `markRecruitRefresh` send no request, and no call order is
 * required between methods.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.MyRecruitRestBean
import com.torlanex.workimpl.bean.dto.resp.WorkerFlashResp
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.basic.tools.StringUtils
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.bean.MyRecruitBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *    desc   : 我的招聘-内页
 */
class MyRecruitFragmentViewModel(app: Application) : EasyAndroidViewModelKt(app) {
    /**
     * 招聘信息  first 请求的分页  second nextstate
     */
    val mMyRecruitList = MutableLiveData<Triple<Int, String?, MyRecruitBean?>>()
    /**
     * Holds the pid, the action string and whether the server reported success, posted for both
     * success and failure.
     */
    val mSticky = MutableLiveData<Triple<Int, String, Boolean>>()
    /**
     * Like `mFull`, `republish` and `stop`, the posted `Any()` is only a signal and carries no
     * data.
     */
    val mDelete = MutableLiveData<Any>()
    val mFull = MutableLiveData<Any>()
    val republish = MutableLiveData<Any>()
    /**
     * Pairs the pid that was republished with the data the server returned for it.
     */
    val reNormalPublish = MutableLiveData<Pair<Int, MyRecruitRestBean>>()
    val stop = MutableLiveData<Any>()
    /**
     * Receives the `acType` given to `setStickyTopStatus`, posted only when the response reports
     * success.
     */
    var mStickyLiveData = MutableLiveData<Int>()
    var showToastLiveData = MutableLiveData<String>()
    /**
     * The `Int` echoes the `type` argument of `getDetail`, so one observer can tell which caller
     * asked; the detail may be null.
     */
    var mWorkEditInfoLiveData = MutableLiveData<Pair<Int, WorkDetailRepo?>>()
    /**
     * Holds the whole refresh response, success or not, with its data's pid overwritten from the
     * request.
     */
    var mWorkerFlashResp = MutableLiveData<RespRoot<WorkerFlashResp>>()
    /**
     * Set with `value` rather than `postValue`, so it must only be written on the main thread;
     * `getRefreshAnnualCount` switches there first.
     */
    val mAnnualConfigsLive = MediatorLiveData<Pair<String, ActivityCustomConfigsBean>>()


    /**
     * Results are posted with `postValue`, so the callbacks may run on the io thread without a
     * switch to main.
     */
    fun reVipPublish(pid: String) {
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .openVipEnterpriseWork(pid)
                .compose(LoadingCountProcessTransformer(this))
                .subscribeOn(Schedulers.io())
                .exceptionSystemOrBusiness()
                .subscribe({
                    republish.postValue(Any())
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    /**
     * Errors pass through `toastException(this)` before reaching the error callback, which also
     * posts the message to `showToastLiveData`.
     */
    fun deletePublishedJob(pid: Int) {
        JobRepository().deletePublishedJob(pid)
                .compose(LoadingCountProcessTransformer(this))
                .subscribeOn(Schedulers.io())
                .exceptionSystemOrBusiness()
                .toastException(this)
                .subscribe({
                    mDelete.postValue(Any())
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    /**
     * 停止招聘
     */
    fun stopEnterpriseWork(pid: Long) {
        // The server expects the pid as a body map under the key "pid".
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .stopEnterpriseWork(mapOf("pid" to pid))
                .compose(LoadingCountProcessTransformer(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .exceptionSystemOrBusiness()
                .toastException(this)
                .subscribe({
                    stop.postValue(Any())
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    /**
     * The request always uses preview and invitation-letter mode; `type` defaults to 0 and is only
     * echoed back with the result.
     */
    fun getDetail(pid: Long, type: Int = 0) {
        WorkRelatedRepository.getRecruitmentDetail(
                pid.toString(),
                preview = true,
                fromInvitationLetter = true
        )
                .subscribeOn(Schedulers.io())
                .exceptionSystemOrBusiness()
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    mWorkEditInfoLiveData.postValue(type to it.data)
                }, {
                    showToastLiveData.postValue(it.message)
                })
                .also {
                    add(it)
                }
    }
    /**
     * 设置招满
     * @param pid String
     */
    fun full(pid: String) {
        // Marks the job full by calling `setFullTagStatus` with the fixed second argument 0.
        WorkerListRepository.setFullTagStatus(pid, 0)
                .compose(LoadingCountProcessTransformer(this))
                .subscribeIo().observeMain()
                .exceptionSystemOrBusiness()
                .toastException(this)
                .subscribe({
                    mFull.postValue(Any())
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    fun removePrecisePid(pid: String) {
        // The stored value is a JSON array of pid strings; the empty default means nothing is
        // stored yet, so parsing is skipped.
        val precisePids = DataStoreProxy.instance().getValue("precise_pid", "", "jlongg")
        if (precisePids.isNotEmpty()) {
            val precisePidList = JsonProxy.instance().jsonToList(precisePids, String::class.java)
            // Only the first matching entry is removed, and storage is rewritten only when
            // something changed, e.g. ["12","34"] with pid "12" becomes ["34"].
            if (precisePidList.contains(pid)) {
                precisePidList.remove(pid)
                val addPid = JsonProxy.instance().toJson(precisePidList)
                DataStoreProxy.instance().putValue("precise_pid", addPid, "jlongg")
            }
        }
    }

    /**
     * 置顶/取消
     */
    fun setStickyStatus(pid: Int, action: String) {
        // Calls the shared sticky function with the pid widened to `Long`.
        com.torlanex.workimpl.ui.sticky.setStickyStatus(pid.toLong(), action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .exceptionSystemOrBusiness()
                .subscribe({
                    mSticky.postValue(Triple(pid, action, it.success()))
                }, {
                    // Posting false on error means the observer gets exactly one result per call
                    // and can undo an optimistic toggle.
                    mSticky.postValue(Triple(pid, action, false))
                }).also {
                    add(it)
                }
    }

    /**
     * 获取招聘信息
     * @param page Int
     * @param nextState String?
     * @param status Int
     * @param jobType Int
     * @param isFirstLoad Boolean true：第一次加载，要显示loading， fasle：不是第一次加载
     */
    fun getPublishRecruit(page: Int, nextState: String? = null, status: Int, jobType: Int, isFirstLoad: Boolean = false) {
        // The query map is built inside `fromCallable`, so it is assembled only when the chain is
        // subscribed.
        Observable.fromCallable {
            val map = mutableMapOf<String, Any>(
                    "pagesize" to 20,
                    "status" to status.toString(),
                    "job_type" to jobType
            )
            // 仅 status 为 0 且 nextState 非空时传入 next_state
            if (status == 0) {
                // With status 0 paging follows the server cursor, e.g. nextState "abc" adds
                // next_state "abc" and `page` is not sent.
                if (!nextState.isNullOrEmpty()) {
                    map["next_state"] = nextState
                }
            }

            // status 非 0 时按页码分页
            if (status != 0) {
                // Any other status pages by number instead, e.g. status 2 and page 3 add pg 3 and
                // ignore `nextState`.
                map["pg"] = page
            }
            map
        }
                .flatMap { CommonRepository.getMyRecruit(it) }
                .let {
                    // Only the first load goes through the loading transformer; later pages load
                    // without it.
                    if (isFirstLoad) {
                        it.compose(LoadingCountProcessTransformer(this))
                    } else {
                        it
                    }
                }
                .exceptionSystemOrBusiness().subscribeIo()
                .subscribe({
                    // The page and cursor are echoed back so the observer can match the result to
                    // its request; data is null when the response is not successful.
                    mMyRecruitList.postValue(Triple(page, nextState, if (it.success()) it.data else null))
                }, {
                    mMyRecruitList.postValue(Triple(page, nextState, null))
                })
                .also { add(it) }
    }

    /**
     * Uses the same sticky endpoint as `setStickyStatus`, but reports success through
     * `mStickyLiveData` with `acType` and failure as the server message.
     */
    fun setStickyTopStatus(pid: Long, status: String, acType: Int) {
        com.torlanex.workimpl.ui.sticky.setStickyStatus(
                pid, status
        )
                .compose(LoadingCountProcessTransformer(this))
                .subscribeIo()
                .observeMain()
                .exceptionSystemOrBusiness()
                .subscribe({
                    if (it.success()) {
                        mStickyLiveData.postValue(acType)
                    } else {
                        showToastLiveData.postValue(it.msg)
                    }
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    /**
     * 刷新职位
     */
    fun refreshJobs(pid: String, isAnnual: Int = 0) {
        // The chain has no `exceptionSystemOrBusiness`, so non-success responses still reach
        // `mWorkerFlashResp` for the observer to inspect.
        WorkListRepository.refreshJobs(pid, isAnnual)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    // Data is nullable, so the pid is set only when a body exists, converted from
                    // the string argument.
                    it.data?.pid = StringUtils.stringToInt(pid)
                    mWorkerFlashResp.postValue(it)
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    /**
     * Records the refresh result for the pid with action "refresh", a fixed 0 and an empty last
     * argument.
     */
    fun markRecruitRefresh(pid: Int, isRequestSuccess: Boolean) {
        val functionAction = "refresh"
        WorkPublishRecruitUtil.publishRecruitmentMarkForPid(pid, 0, isRequestSuccess, functionAction, "")
    }

    /**
     * 重发职位
     */
    fun reNormalPublish(pid: Int) {
        JobRepository().jobRepublish(pid.toString())
                .compose(LoadingCountProcessTransformer(this))
                .subscribeIo()
                .observeMain()
                .exceptionSystemOrBusiness()
                .subscribe({
                    // A non-success response posts nothing, so the observer hears only about
                    // successful republishes or thrown errors.
                    if (it.success()) {
                        reNormalPublish.postValue(pid to it.data)
                    }
                }, {
                    showToastLiveData.postValue(it.message)
                }).also {
                    add(it)
                }
    }

    fun getRefreshAnnualCount(pid: String) {
        // The fetched configs are paired with `pid` so the observer knows which job the count is
        // for.
        CommonRepository.getActivityAnnualConfigs(5)
                .compose(LoadingCountProcessTransformer(this))
                .observeMain()
                .exceptionSystemOrBusiness()
                .subscribe({
                    if (it.success()) {
                        mAnnualConfigsLive.value = pid to it.data
                    }
                }, { showToastLiveData.postValue(it.message) }).also {
                    add(it)
                }
    }

    fun upgradeVip() {
        // The success value is ignored; only a failure shows up, as its message on
        // `showToastLiveData`.
        WorkRepository().upgradeVip()
                .observeMain()
                .subscribe({}, {
                    showToastLiveData.postValue(it.message)
                })
    }
}
