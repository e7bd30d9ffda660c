package com.torlanex.messageimpl.helper

import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.torlanex.messageimpl.manage.MessageDataBusManager
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.uitls.MessageUnreadNumUtils
import com.jz.basic.log.LogProxy
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object GetSingleChatHelper {
    private const val TAG = "GetSingleChatHelper"

    private val mHttpMessageRepository = HttpMessageRepository()
    /**
     * A single thread keeps create lookups off the caller's thread and runs them one at a time, in
     * submission order.
     */
    private val mMsgGroupThreadExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    fun create(openPath: String, groupId: Long) {
        mMsgGroupThreadExecutor.execute {
            val groupInfo = DBMsgConversationRepository.getInstance().queryGroupInfo(groupId)
            // A null or non-positive groupId counts as not stored locally. The group is then
            // fetched from the server and opened after it is saved.
            if (groupInfo != null && (groupInfo.groupId ?: 0L) > 0) {
                jumpToMessage(openPath, groupInfo)
            } else {
                create(arrayListOf(groupId), true, openPath)
            }
        }
    }

    private fun jumpToMessage(openPath: String, groupInfo: JgjGroupInfoPo) {
        if (openPath == "/chat/message") {
            MessageActivity.navigationMessageActivity(GroupInfoBean.createFromPo(groupInfo), false)
        } else {
            ARouter.getInstance().build("/chat/system/message").navigation()
        }
    }

    fun getChatList(groupIds: ArrayList<Long>): Observable<RespRoot<List<JgjGroupInfoDto>>>? {
        val params = LinkedHashMap<String, Any>()
        // Only the first page, of up to 20 groups, is requested.
        params["pg"] = 1
        params["pagesize"] = 20
        params["group_ids"] = groupIds
        return mHttpMessageRepository.getChatList(params)
    }

    /**
     * 获取会话
     */
    fun create(
        groupIds: ArrayList<Long>,
        isJumpToChat: Boolean = false,
        openPath: String = "/chat/message",
        createdCallback:((createdGroupIds:List<Long>)->Unit)? = null) {
        // doOnNext runs before subscribe for each response, so the last pulled msgIds are stored
        // before the group info is inserted. Both run on the io thread.
        getChatList(groupIds)?.observeOn(Schedulers.io())
            ?.doOnNext { resp ->
                val list = resp.data
                if (resp.success()) {
                    if (!list.isNullOrEmpty()) {
                        list.filter {
                            (it.groupInfo?.startMsgId ?: 0L) > 0
                        }.map {
                            //startMsgId-1为上一次拉取下来的最后一条msgId
                            Pair(it.groupInfo?.groupId ?: 0L, (it.groupInfo?.startMsgId ?: 1L) - 1)
                        }.let {
                            DBMsgConversationRepository.getInstance().insertOrUpdateExtraLastMsgIds(it)
                        }
                    }
                }
            }?.subscribe({ resp ->
                val list = resp.data
                if (resp.success()) {
                    if (!list.isNullOrEmpty()) {
                        // If any step here throws, the error is only logged and the jump below is
                        // skipped.
                        try { // 对数据库数据进行操作
                            //将会话最后一条消息的对象保存到数据库
                            DBMessageRepository.getInstance().insertMessageLastMessage(resp.data)
                            val supplierInfoBeans = resp.data.map { JgjGroupInfoPo.createFromDto(it) }
                            DBMsgConversationRepository.getInstance().insertGroupInfo(supplierInfoBeans) {
                                // Listeners and unread counts are refreshed only when the insert
                                // reports at least one row.
                                if (it > 0) {
                                    val groupIdList = supplierInfoBeans.map {
                                        it.groupId ?: 0L
                                    }
                                    createdCallback?.invoke(groupIdList)
                                    val newConversationBeans = DBMsgConversationRepository.getInstance().queryChatListByGroupIds(groupIdList)
                                    newConversationBeans.forEach {
                                        // Each new conversation starts with one unread message
                                        // before the total is recounted.
                                        it.unreadNum = 1
                                    }
                                    MessageDataBusManager.postAddNewConversationsDataBus(newConversationBeans)
                                    MessageUnreadNumUtils.countTotalUnreadNum()
                                }
                            }
                            if (isJumpToChat) {
                                if (supplierInfoBeans.isNotEmpty()) {
                                    jumpToMessage(openPath, supplierInfoBeans[0])
                                }
                            }
                        } catch (e: Exception) {
                            LogProxy.instance().i(TAG, "getChatList:入库异常：${e.message}")
                        }
                    }
                }
            }, { e ->
                LogProxy.instance().i(TAG, "getChatList:${e.message}")
            })
    }
}
