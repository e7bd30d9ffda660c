package com.torlanex.messageimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.jz.messageimpl.R
import com.torlanex.messageimpl.bean.ConversationTabItem
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.jz.common.bean.UserSelfTodoBean
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.iservice.IRecruitmentService
import com.torlanex.messageimpl.bean.MessageSettingBean
import com.torlanex.messageimpl.bean.dto.MyRecruitListDto
import com.jz.common.interfaci.i.SocketMessageReceiveListener
import com.torlanex.messagei.i.IMessageInWorkService
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.socket.MessageWebSocketClient
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.messageimpl.uitls.MessageUnreadNumUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The message page's conversations (MessageConversationFragment). The list comes from the backend's
 * chat list: blacklisted conversations dropped (ChatListCallback), then pinned first and newest first
 * (SortConversationsCallback). The backend's conversations are kept on the phone (the message tab's
 * badge counts them); new messages from the long connection update the listed conversations'
 * last messages (ReceivedGroupsCallback), and those that came while it was down are fetched once
 * it opens (OffLineMessageCallback, OffLineSystemMessageCallback) and handed out the same way.
 */
class ConversationViewModel(application: Application) : EasyAndroidViewModelKt(application), SocketMessageReceiveListener {

    private val mHttpMessageRepository = HttpMessageRepository()

    private val _userConversationList = MutableLiveData<ArrayList<GroupInfoBean>>()

    /** The work part's interactions page (viewed me, what I viewed, new jobs or workers), the message tab's last tab. */
    private val interactions = ServiceHelper.getServiceProvider(IMessageInWorkService::class.java)

    private val tabItems = listOfNotNull(
        ConversationTabItem(application.getString(R.string.appmain_message_tab_all), false),
        ConversationTabItem(application.getString(R.string.appmain_message_tab_unread), true),
        interactions?.let { ConversationTabItem(application.getString(R.string.message_tab_interactive), false) },
    )

    /** The page's tabs, in order; [getConversationFragments] gives their pages in the same order. */
    fun getConversationTabItems(): List<ConversationTabItem> = tabItems

    fun getConversationFragments(): List<Fragment> =
        tabItems.mapIndexed { index, item ->
            if (index == INTERACTIONS_TAB) interactions!!.getInteractiveFragment() else MessageConversationListFragment.newInstance(item.onlyUnread)
        }

    fun getUserConversationList(): LiveData<ArrayList<GroupInfoBean>> = _userConversationList

    init {
        MessageWebSocketManager.getInstance().registerReceiver(this) {
            it == MessageWebSocketClient.ACTION_RECEIVE
        }
        if (MessageWebSocketManager.getInstance().webSocketClient.mConnected) getOffLineMessages()
    }

    override fun onCleared() {
        MessageWebSocketManager.getInstance().unregisterReceiver(this)
        super.onCleared()
    }

    override fun onSocketOpen(code: Int?, reason: String?) = getOffLineMessages()

    /** New messages: the listed conversations take them as their last messages; one not listed loads the list again. */
    override fun onMessageReceive(success: Boolean?, action: Int?, message: Any?) {
        val received = (message as? List<*>)?.filterIsInstance<JgjMessageInfoPo>().orEmpty()
        if (received.isEmpty()) return
        val groups = _userConversationList.value?.toMutableList() ?: return getUserConversationList_2()
        if (received.any { m -> groups.none { it.groupId == m.groupId } }) return getUserConversationList_2()
        ReceivedGroupsCallback(received).invoke(groups)
        SortConversationsCallback(groups)
        _userConversationList.postValue(ArrayList(groups))
    }

    /** The chats' and the system's messages that came while the long connection was down, handed out as received ones. */
    fun getOffLineMessages() {
        add(mHttpMessageRepository.getOffLineMessage(1)
            .subscribeOn(Schedulers.io())
            .subscribe(OffLineMessageCallback, { it.printStackTrace() }))
        add(mHttpMessageRepository.getOffLineMessage(2)
            .subscribeOn(Schedulers.io())
            .subscribe(OffLineSystemMessageCallback, { it.printStackTrace() }))
    }

    /** The risk words the chat page checks messages against, kept on the phone. */
    fun getShieldWords() {
        add(mHttpMessageRepository.getShieldWords()
            .subscribeOn(Schedulers.io())
            .subscribe(ShieldWordsCallback, ShieldWordsErrorCallback))
    }

    /** The days after which a conversation's reminder is weakened (ChatConfigsCallback posts it). */
    internal val _mWeakenDayLiveData = MutableLiveData<Int>()
    private val _userTodoBean = MutableLiveData<UserSelfTodoBean?>()
    private val _traceUserIds = MutableLiveData<ArrayList<GroupInfoBean>>()
    private val _myRecruitList = MutableLiveData<MyRecruitListDto?>()
    private val _conversationFilters = MutableLiveData<List<IRecruitmentDetail>>()

    fun getMWeakenDayLiveData(): LiveData<Int> = _mWeakenDayLiveData
    fun getUserTodoBean(): LiveData<UserSelfTodoBean?> = _userTodoBean
    fun getMTraceUserIdsLiveData(): LiveData<ArrayList<GroupInfoBean>> = _traceUserIds
    fun getMMyRecruitListLiveData(): LiveData<MyRecruitListDto?> = _myRecruitList
    fun getMConversationFiltersLiveData(): LiveData<List<IRecruitmentDetail>> = _conversationFilters

    /**
     * The chat configuration: its common phrases kept for the chat's input (the shortcut table), the
     * per-type list and recall rules and the weakening days (ChatConfigsCallback).
     */
    fun getChatConfigs() {
        add(mHttpMessageRepository.getChatConfigs(mutableMapOf())
            .subscribeOn(Schedulers.io())
            .subscribe(ChatConfigsCallback(true, this), { it.printStackTrace() }))
    }

    /** The user's own recruitments (whether the filter is offered). */
    fun getPublishRecruitData() {
        val params = mutableMapOf<String, Any>("pg" to 1, "pagesize" to PAGE_SIZE, "status" to "0", "job_type" to 0)
        add(mHttpMessageRepository.getMyRecruit(params)
            .subscribeOn(Schedulers.io())
            .filter { it.success() }
            .subscribe({ _myRecruitList.postValue(it.data) }, { it.printStackTrace() }))
    }

    /** The filter's choices: all, then each recruitment the conversations are about. */
    fun getConversationsForFilter() {
        val pids = _userConversationList.value.orEmpty().mapNotNull { it.extendInfo?.pid }.filter { it > 0 }.distinct()
        val service = ServiceHelper.getServiceProvider(IRecruitmentService::class.java)
        add(Observable.fromCallable { listOf<IRecruitmentDetail>(AllPositionsDetail()) + pids.mapNotNull { service?.queryRecruitmentDetail(it) } }
            .subscribeOn(Schedulers.io())
            .subscribe({ _conversationFilters.postValue(it) }, { it.printStackTrace() }))
    }

    fun getUserTodoMessage() {
        add(mHttpMessageRepository.getUserSelfTodoMessage(UserManager.getUserRole().toString())
            .subscribeOn(Schedulers.io())
            .filter { it.success() }
            .subscribe({ _userTodoBean.postValue(it.data) }, { it.printStackTrace() }))
    }

    /**
     * The conversations to follow up on: the kept ones whose last message, the user's own, went out
     * in the last [TRACE_DAYS] days (the other side has not answered since).
     */
    fun queryTraceUserIds() {
        val now = System.currentTimeMillis()
        add(Observable.fromCallable { DBMsgConversationRepository.getInstance().queryTraceUserIds(now - TRACE_DAYS * 86_400_000L, now) }
            .subscribeOn(Schedulers.io())
            .map { list -> ArrayList(list.map { po -> GroupInfoBean().apply { groupId = po.groupId; groupName = po.groupName; beUid = po.beUid; headPic = po.headPic } }) }
            .subscribe({ _traceUserIds.postValue(it) }, { it.printStackTrace() }))
    }

    /** Updates the chat partners' kept online status (DBUserOnlineStatusRepository, still pending). */
    fun checkIsUpdateUserOnLineStatus() {}

    fun getMessageSettingData(weakenDay: Int): List<MessageSettingBean> = listOf(
        MessageSettingBean(1, "设置打招呼语"),
        MessageSettingBean(2, "设置常用语"),
        MessageSettingBean(3, "减弱${weakenDay}天前消息的提醒"),
    )

    /** Loads the first page of the user's conversations and keeps them; a failed request leaves the list as it was. */
    fun getUserConversationList_2() {
        val params = mutableMapOf<String, Any>("pg" to 1, "pagesize" to PAGE_SIZE)
        add(mHttpMessageRepository.getChatList(params)
            .subscribeOn(Schedulers.io())
            .doOnNext(ChatListCallback)
            .filter { it.success() }
            .map { resp ->
                val kept = resp.data.orEmpty().map { JgjGroupInfoPo.createFromDto(it) }
                DBMsgConversationRepository.getInstance().insertGroupInfo(kept) { MessageUnreadNumUtils.countTotalUnreadNum() }
                kept.map { GroupInfoBean.createFromPo(it) }
                    .toMutableList()
                    .also(SortConversationsCallback)
            }
            .subscribe({ _userConversationList.postValue(ArrayList(it)) }, { it.printStackTrace() }))
    }

    companion object {
        const val PAGE_SIZE = 50
        const val TRACE_DAYS = 7
        const val INTERACTIONS_TAB = 2
    }
}
