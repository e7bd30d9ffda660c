/*
 * Walks through pending worker sign-up applications one at a time. loadData fetches an application
 * into listLiveData at a given position and appends a placeholder for the one the server names
 * next, so the list grows as the user pages forward. accept and refuse send a decision and delete
 * the handled entry from that same list instance. They then bump the signed counter and call
 * loadData again, so the entry that slid into that position gets fetched. getApplicationNum
 * separately publishes the day's sign-up count.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.repo.WorkerRepository
import com.torlanex.workimpl.ui.pending.PendingApplicationsBean
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.error.BusinessException
import com.jz.common.compat.service.IConversationService
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers

class WorkerPendingApplicationsViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    companion object {
        private const val DESCRIPTION_REPLY_NO_SUITS = "标记为不合适"
    }

    private val workerRepository = WorkerRepository()

    private val _mApplicationNumLiveData = MutableLiveData<Int>()
    val mApplicationNumLiveData: LiveData<Int> = _mApplicationNumLiveData

    /**
     * Counts applications handled successfully in this view model, starting from 0 when unset.
     */
    private val _mSignedNumLiveData = MutableLiveData<Int>()
    val mSignedNumLiveData: LiveData<Int> = _mSignedNumLiveData

    /**
     * Holds fetched applications, whose load flag is true, and placeholders that carry only
     * nextId.
     */
    val listLiveData = MutableLiveData<MutableList<PendingApplicationsBean.Item>>()

    fun getApplicationNum() {
        add(
            WorkerListRepository.getTodaySignUpDailyNum().observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    // Missing data yields 0, while a failed request is ignored by the empty error
                    // handler and leaves the previous value.
                    _mApplicationNumLiveData.value = it.data?.signUpWorkerNum ?: 0
                }, {})
        )
    }

    /**
     * Passing -1 loads the first application into slot 0. Otherwise the entry at currentIndex is
     * fetched if it is unloaded and has a nonzero id. If not, the following entry is fetched
     * without the loading indicator. Nothing happens when that entry is already loaded or its id
     * is null or 0.
     */
    fun loadData(currentIndex: Int = -1) {
        val index: Int
        val observable = if (currentIndex != -1) {
            val item = listLiveData.value?.getOrNull(currentIndex)
            val nextItem = listLiveData.value?.getOrNull(currentIndex + 1)
            val id = item?.id
            if (item?.load != true && id != null && id != 0L) {
                index = currentIndex
                workerRepository.getApplicationsForId(id)
                    .loading(this)
            } else {
                val nextId = nextItem?.id
                if (nextItem?.load == true) {
                    return
                }
                if (nextId == null || nextId == 0L) {
                    return
                }
                // For example, with [A loaded, B unloaded], loadData(0) skips A and fetches B into
                // slot 1.
                index = currentIndex + 1
                workerRepository.getApplicationsForId(nextId)
            }
        } else {
            index = 0
            workerRepository.getApplicationsForId()
                .loading(this)
        }
        add(observable
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIoObserveMain()
            .map {
                // Setting load here is how later calls and workerSignUpHandle tell fetched entries
                // from placeholders. A null payload becomes an error that the empty handler below
                // swallows.
                it.data?.load = true
                it.data ?: throw BusinessException(-1, "")
            }
            .subscribe({
                // With no list yet, a single empty entry is created so that slot 0 can be
                // replaced.
                val list = listLiveData.value ?: mutableListOf(PendingApplicationsBean.Item())
                list[index] = it

                // A nextId of zero or null means no further application, so no placeholder is
                // appended.
                if (it.nextId?.takeIf { nextId -> nextId != 0L } != null) {
                    list.add(
                        PendingApplicationsBean.Item(nextId = it.nextId)
                    )
                }

                // 去重
                val removeList = mutableListOf<PendingApplicationsBean.Item>().apply {
                    // Keeps only the first entry for each id, and null counts as one id, so at
                    // most one entry with a null id survives.
                    val removeIdSets = HashSet<Long?>()
                    list.forEach { item ->
                        if (removeIdSets.add(item.id)) {
                            add(item)
                        }
                    }
                }
                listLiveData.value = removeList.toMutableList()
            }, {}))
    }

    /**
     * 是否为服务下发
     */
    fun isServiceSend(currentItem: Int): Boolean {
        // Only the string "2" counts, and an out-of-range position gives false.
        return listLiveData.value?.getOrNull(currentItem)?.isServiceSend == "2"
    }

    fun getTargetUid(currentItem: Int): Long? {
        return listLiveData.value?.getOrNull(currentItem)?.workerInfo?.uid
    }

    fun getTargetWorkerInfo(currentItem: Int): PendingApplicationsBean.WorkerEntity? {
        return listLiveData.value?.getOrNull(currentItem)?.workerInfo
    }

    fun accept(currentItem: Int) {
        // Status 2 means accept and 1 means refuse. The same value goes to the server and the
        // conversation service, and it picks the message shown.
        workerSignUpHandle(2, currentItem)
    }

    fun refuse(currentItem: Int) {
        workerSignUpHandle(1, currentItem)
    }

    /**
     * 报名处理
     */
    private fun workerSignUpHandle(status: Int, currentItem: Int) {
        val list = listLiveData.value ?: return

        val item = list.getOrNull(currentItem)
        // 如果为false 说明列表数据有问题，可能是outOfBounds(未取到对应下标数据)
        if (item?.load != true) {
            return
        }

        // id 取报名详情id
        val id = item.id ?: return

        // userId 工人uid
        val userId = item.workerInfo?.uid ?: return

        add(CommonRepository.workerSignUpHandle(id.toString(), status)
            .loading(this)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIoObserveMain()
            .subscribe {
                // An unsuccessful response changes nothing locally, and no error handler is passed
                // to subscribe.
                if (it.success()) {
                    updateLocalMessageStatus(userId, id, status)

                    // list is the LiveData's own instance, so it is mutated before being
                    // republished. After removal, currentItem refers to the following entry, which
                    // the loadData call at the end then fetches.
                    list.removeAt(currentItem)
                    _mSignedNumLiveData.value = (_mSignedNumLiveData.value ?: 0) + 1

                    // 去重
                    val removeList = mutableListOf<PendingApplicationsBean.Item>().apply {
                        val removeIdSets = HashSet<Long?>()
                        list.forEach { item ->
                            if (removeIdSets.add(item.id)) {
                                add(item)
                            }
                        }
                    }
                    listLiveData.value = removeList.toMutableList()

                    if (status == 1) { // 标记不合适
                        val tips =
                            TipsPacked(1, -2, DESCRIPTION_REPLY_NO_SUITS)
                        showTips(tips)
                    } else if (status == 2) { // 标记合适
                        JgjCommonToast.instance().showLongToast(getApplication(), "您已标记为【合适】，可在消息里进一步沟通", -2)
                    }

                    // 处理成功后，将下一个工人信息拉取进来(替换占位item)
                    loadData(currentItem)
                }
            })
    }

    /**
     * 更新本地消息状态
     */
    private fun updateLocalMessageStatus(userId: Long?, signUpId: Long?, status: Int) {
        userId ?: return
        signUpId ?: return

        // Nothing is updated when no conversation service is provided.
        ServiceHelper.getServiceProvider(IConversationService::class.java)?.updateLocalMessageStatus(userId.toString(), signUpId, status)
    }
}
