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
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.uitls.MessageWeakenConfigUtil
import com.torlanex.messageimpl.bean.MessageTypeConfigBean
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The message page's conversations (MessageConversationFragment). The list comes from the backend's
 * chat list: blacklisted conversations dropped (ChatListCallback), then pinned first and newest first
 * (SortConversationsCallback).
 */
class ConversationViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val mHttpMessageRepository = HttpMessageRepository()

    private val _userConversationList = MutableLiveData<ArrayList<GroupInfoBean>>()

    private val tabItems = listOf(
        ConversationTabItem(application.getString(R.string.appmain_message_tab_all), false),
        ConversationTabItem(application.getString(R.string.appmain_message_tab_unread), true),
    )

    /** The page's tabs, in order; [getConversationFragments] gives their pages in the same order. */
    fun getConversationTabItems(): List<ConversationTabItem> = tabItems

    fun getConversationFragments(): List<Fragment> =
        tabItems.map { MessageConversationListFragment.newInstance(it.onlyUnread) }

    fun getUserConversationList(): LiveData<ArrayList<GroupInfoBean>> = _userConversationList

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
     * The chat configuration: per-type list rules and the weakening days. (Its common phrases go to
     * the shortcut table with ChatConfigsCallback, which waits in pending for that table.)
     */
    fun getChatConfigs() {
        add(mHttpMessageRepository.getChatConfigs(mutableMapOf())
            .subscribeOn(Schedulers.io())
            .filter { it.success() }
            .subscribe({ resp ->
                resp.data?.msgTypes?.map { MessageTypeConfigBean.createFromDto(it) }.let { MessageTypeListShowUtils.initConfigs(it) }
                val value = resp.data?.systemConfigs?.find { it.key == "Weaken_message_prompts" }?.value
                MessageWeakenConfigUtil.updateWeakenDay(value)
                _mWeakenDayLiveData.postValue(value ?: 0)
            }, { it.printStackTrace() }))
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

    /** Loads the first page of the user's conversations; a failed request leaves the list as it was. */
    fun getUserConversationList_2() {
        val params = mutableMapOf<String, Any>("pg" to 1, "pagesize" to PAGE_SIZE)
        add(mHttpMessageRepository.getChatList(params)
            .subscribeOn(Schedulers.io())
            .doOnNext(ChatListCallback)
            .filter { it.success() }
            .map { resp ->
                resp.data.orEmpty()
                    .map { GroupInfoBean.createFromPo(JgjGroupInfoPo.createFromDto(it)) }
                    .toMutableList()
                    .also(SortConversationsCallback)
            }
            .subscribe({ _userConversationList.postValue(ArrayList(it)) }, { it.printStackTrace() }))
    }

    companion object {
        const val PAGE_SIZE = 50
        const val TRACE_DAYS = 7
    }
}
