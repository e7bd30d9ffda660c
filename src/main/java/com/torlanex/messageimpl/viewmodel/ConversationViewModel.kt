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
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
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
    }
}
