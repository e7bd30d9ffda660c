/*
 * Loads three kinds of data for the UI and exposes each through LiveData: the mass-bomb project
 * list, one recruitment's detail, and the bomb chat conversations tied to a project id. Each load
 * subscribes to an RxJava Observable and pushes its result into a MutableLiveData. The
 * conversation load keeps its Disposable so that a new call, or onCleared, can cancel it.
 */
package com.torlanex.jlongg.main.activity.bomb.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.showLoading
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class GroupChatBombViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Posted only when the response reports success, so a failed request leaves the previous value
     * in place.
     */
    var mWorkEditInfoLiveData = MutableLiveData<WorkDetailRepo>()

    private var mLoadConversDisposable: Disposable? = null

    private val mConversationListLiveData = MutableLiveData<List<GroupInfoBean>>()

    val conversationListLiveData: LiveData<List<GroupInfoBean>>
        get() = mConversationListLiveData

    private val _mossBombLiveData = MutableLiveData<List<MyRecruitItemBean>>()

    val mossBombLiveData: LiveData<List<MyRecruitItemBean>>
        get() = _mossBombLiveData

    fun getMossBombList(){
        val observable = CommonRepository.getMassBombList()
            .loading(this)
            .exceptionSystemOrBusiness()
        // The subscription is not stored. If the response data or project_list is null, an empty
        // list is posted instead.
        observable.subscribe{
            _mossBombLiveData.postValue(it.data?.project_list?: listOf())
        }
    }

    //招聘详情
    fun getDetail(pid: Int) {
        // Only the project id varies; the id is sent as a string, and every other argument is
        // fixed.
        val disposable = WorkRelatedRepository.getRecruitmentDetail(pid.toString(), null, null, null, true, true, null, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoading(this)
            .showSystemError(this)
            .subscribe {
                if (it.success()) mWorkEditInfoLiveData.postValue(it.data)
            }
        add(disposable)
    }

    fun getConversationList(id: Int) {
        // Cancels the previous load so that an older, slower query cannot overwrite newer results.
        mLoadConversDisposable?.dispose()
        val observable = Observable.fromCallable<List<GroupInfoBean>> {
            val removeMsgIds = mutableListOf<Long>()
            val selectGroupList = DBMsgConversationRepository.getInstance().queryBombChatList()
            // groups of entries sharing the same last message id
            val deleteMsgList = selectGroupList.groupBy { it.lastMessageId }
                .filterValues { it.size > 1 }
                .values
            // If entries with msgIds 0, 5 and 7 share one lastMessageId, then 5 is the first
            // nonzero id. Every entry with msgId 5 is dropped, while 0 and 7 stay.
            for (bombGroupInfoPos in deleteMsgList) {
                val removeMsgBody = bombGroupInfoPos
                    .firstOrNull { it.msgId != 0L }
                if (removeMsgBody?.msgId != null) removeMsgIds.add(removeMsgBody.msgId!!)
            }
            // The bombPid check is a substring test, so an id of 12 also matches a bombPid of
            // "1234".
            selectGroupList.filter { (!removeMsgIds.contains(it.msgId)) and (it.bombPid?.contains(id.toString()) == true) }
                .map { GroupInfoBean.createFromBombPo(it) }

        }
        // Runs on the io thread before delivery. It sets unreadNum on the first group whose
        // groupId matches.
        val consumer = Consumer<List<GroupInfoBean>> {
            val groupByUnReadMessage = DBMessageRepository.getInstance().selectGroupByUnReadMessage()
            groupByUnReadMessage?.forEach { gMsgBody ->
                it?.firstOrNull { it.groupId == gMsgBody.groupId }
                    ?.let { it.unreadNum = gMsgBody.unreadNum } }
        }
        mLoadConversDisposable = observable.doOnNext(consumer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mConversationListLiveData.value = it }) { mConversationListLiveData.value = null }

    }


    override fun onCleared() {
        super.onCleared()
        mLoadConversDisposable?.dispose()
    }
}
