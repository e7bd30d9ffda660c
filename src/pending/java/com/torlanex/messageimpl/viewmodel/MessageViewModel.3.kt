package com.torlanex.messageimpl.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.bean.UserInfoBean
import com.torlanex.messageimpl.manager.MessageUserInfoManager
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.torlanex.messageimpl.uitls.MessageShortcutUtils
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.uitls.MessageUtils
import com.jz.basic.log.LogProxy
import com.jz.messageimpl.R
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewModel : EasyAndroidViewModelKt() {
    companion object {
        private const val PAGE_SIZE = 20
        private const val SEG_FILTER_TAG_NORMAL="常用语"
    }

    private var mExtraLastMsgId : Long?=null
    private val mHttpMessageRepository: HttpMessageRepository = HttpMessageRepository()
    private val _mLocalMessagesLiveData = MutableLiveData<List<MessageInfoBean>>()
    private val _mRoamMessagesLiveData = MutableLiveData<Pair<Boolean,List<MessageInfoBean>>>()
    private val _mLocalMessageTotalLiveData = MutableLiveData<Int>()
    private val _mMessageShortcutLiveData= MutableLiveData<List<MessageShortcutBean>>()
    private val _mRemoveClosedShortcutsLiveData= MutableLiveData<Int>()

    //获取快捷语数据
    fun getMessageShortcutData(groupId: Long?,roleType: Int?){
        // With a null role type nothing is posted, so observers keep the previous shortcut list.
        if (roleType==null) return

        viewModelScope.launch(Dispatchers.IO) {
            val messageShortcuts= mutableListOf<MessageShortcutBean>()
            val shortcutsTag = mutableListOf<MessageShortcutBean>()
            val segFilterShortcut=MessageShortcutBean(icon = R.drawable.message_ic_shortcut, tagText = SEG_FILTER_TAG_NORMAL, isSetFilterTag = true)
            val haveRecallInformation=existClosedShortcutMessages(groupId, roleType)
            val closedList=MessageShortcutUtils.getClosedShortcuts(roleType)
            val allMessageShortcut= DBMessageShortcutRepository.getInstance().queryAll(roleType)
            allMessageShortcut.forEach { shortCut ->
                val filterTag=shortCut.tagText
                val shortCutBean=MessageShortcutBean.createFromPo(shortCut)
                // Shortcuts tagged with the common-phrase tag are grouped under one segment item
                // and are never removed by the closed list.
                if (filterTag==SEG_FILTER_TAG_NORMAL){
                    shortcutsTag.add(shortCutBean)
                }else{
                    // Closed tags are excluded only when closed-shortcut messages exist.
                    if (haveRecallInformation){
                        if (!closedList.contains(filterTag)){
                            messageShortcuts.add(shortCutBean)
                        }
                    }else{
                        messageShortcuts.add(shortCutBean)
                    }
                }
            }
            segFilterShortcut.list=shortcutsTag
            // The segment item is always first.
            messageShortcuts.add(0,segFilterShortcut)

            // For role type 2 only, the local item with id -2 goes second and the other local
            // items are appended after the database ones.
            if (roleType == 2) {
                val localMessageShortcutData = DBMessageShortcutRepository.getInstance().localMessageShortcutData
                val itemIndex = localMessageShortcutData.indexOfFirst { it.id == -2 }
                if (itemIndex != -1) {
                    // 将 id 为 -2 的本地快捷语放在第二位
                    messageShortcuts.add(1, localMessageShortcutData[itemIndex])
                }
                val filterData = localMessageShortcutData.filterNot { it.id == -2 }
                messageShortcuts.addAll(filterData)
            }

            _mMessageShortcutLiveData.postValue(messageShortcuts)
        }
    }
    /**
     * 存在关闭快捷语的消息
     */
    private fun existClosedShortcutMessages(groupId: Long?,roleType: Int?): Boolean {
        // Once any value has been posted here, the database query is skipped and closed tags are
        // always filtered.
        if (_mRemoveClosedShortcutsLiveData.value != null){
            return true
        }
        val messages = DBMessageRepository.getInstance()
            .queryMessagesBySelfSent(groupId ?: 0L, "notification", 2)
        // True only when the query returns exactly two self-sent notification messages.
        return messages?.size==2
    }

    fun removeClosedShortcuts(groupInfo: GroupInfoBean?,messageInfoList: List<MessageInfoBean>){
        // Copies the list before switching to IO, so later changes by the caller don't reach the
        // coroutine.
        val messageInfoListCopy = messageInfoList.toList()
        val unfilter=messageInfoListCopy.filter { messageInfo ->
            MessageTypeListShowUtils.getListShowValue(messageInfo.msgType)==1
        }
        // Does nothing unless more than one message has list show value 1.
        if (unfilter.size<=1) return

        viewModelScope.launch(Dispatchers.IO){
            removeClosedShortcutsCoroutine(messageInfoListCopy, groupInfo, viewModel = this@MessageViewModel)
        }
    }

    /**
     * 保存或删除草稿消息
     */
    fun saveOrDeleteDraftMessage(groupInfo: GroupInfoBean?, draft: String){
        // An empty draft deletes any stored draft instead of saving an empty one.
        if (draft.isNotEmpty()){
            val tempInfo=MessageDataInfo(draft)
            DBMessageRepository.getInstance().saveDraftMessage(tempInfo, groupInfo)
        }else{
            DBMessageRepository.getInstance().deleteDraftMessage(groupInfo)
        }
    }

    /**
     * 查询用户信息
     */
    fun getUserInfo(userId: Long?): UserInfoBean?{
        return MessageUserInfoManager.queryUserInfo(userId)
    }

    /**
     * 获取群聊天消息列表数据
     * @param groupId 群id
     * @param msgId 消息id
     */
    fun getRoamMessageList(groupId: Long?, msgId: Long?) {
        // A null group id is queried as 0.
        val groupType = groupId ?: 0L;
        Observable.fromCallable {
            msgId ?: 0L
        }.subscribeOn(Schedulers.io())
            .flatMap {
                mHttpMessageRepository.getRoamMessageList(groupType, it)
            }.doOnNext { respRoot ->
                // 消息入库
                if (respRoot.success() && respRoot.data?.list.isNullOrEmpty().not()) {
                    // Keeps only messages newer than the cached last id. The filtered list is
                    // written back into respRoot, so subscribe sees the same subset. A null msgId
                    // counts as 0 and is always dropped.
                    val extraLastMsgId = mExtraLastMsgId ?: 0L
                    respRoot.data.list = respRoot.data.list!!.filter { jgjMessageInfoDto ->
                        (jgjMessageInfoDto.msgId ?: 0L) > extraLastMsgId
                    }
                    val jgjMessageInfoList = respRoot.data.list!!.map { dto ->
                        JgjMessageInfoPo.createFromDto(dto)
                    }
                    try {
                        val listConnectTypeList = jgjMessageInfoList.apply {
                            forEach { jgjPo ->
                                jgjPo.isActivte = MessageUtils.modifyMessageActive(jgjPo)
                                // An active value of 4 turns the message into a recall.
                                if (jgjPo.isActivte == 4){
                                    jgjPo.msgType= "recall"
                                }
                                jgjPo.readed = 1 // 已读
                            }
                        }
                        DBMessageRepository.getInstance().insertMessage(listConnectTypeList)
                        SendMessageRepository.getInstance().sendReadMessagePo(listConnectTypeList)
                    }catch (e:Exception){
                        consolelog("getRoamMessageList:入库异常："+e.message)
                    }
                }
            }.subscribe({
                val roamMessages = it.data?.list?.map { dto ->
                    JgjMessageInfoPo.createFromDto(dto)
                }?.map { po ->
                    po.apply {
                        isActivte = MessageUtils.modifyMessageActive(
                            isActivte ?: 0, msgSender
                        )
                        readed = 1
                        if (isActivte== 4){
                            msgType= "recall"
                        }
                    }
                }?.map {
                    MessageInfoBean.createFromPo(it, 0)
                }?.sortedWith(roamMessageComparator()).orEmpty().filter { message ->
                    (message.isActivte ?: 0) > 0
                }
                _mRoamMessagesLiveData.postValue(it.success() to roamMessages)
            }, {
                // Any stream error posts failure with an empty list.
                _mRoamMessagesLiveData.postValue(false to emptyList())
            }).let {
                add(it)
            }
    }

    fun consolelog(text:String){
        LogProxy.instance().i("MessageWebSocket",text)
    }
    /**
     * 获取本地消息列表数据
     * @param pageNum 页码
     * @param groupId 群id
     */
    fun getLocalMessageList(pageNum:Int,groupId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            val extraLastMsgId = mExtraLastMsgId ?: 0L
            val splitList = DBMessageRepository.getInstance()
                .selectMessageList(pageNum, PAGE_SIZE, groupId?:0L, extraLastMsgId)
            //发送已读消息
            SendMessageRepository.getInstance().sendReadMessage(splitList)
            // Posted in the reverse of the order selectMessageList returns.
            _mLocalMessagesLiveData.postValue(splitList.reversed())
        }
    }

    /**
     * 统计群聊天消息总页数
     */
    fun countMessageTotal(groupId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            val conversationExtraLastMsgId = queryMsgExtraLastMsgId(groupId)
            val countMessageTotal = DBMessageRepository.getInstance()
                .countMessageTotal(groupId ?: 0L, conversationExtraLastMsgId)
            // Rounds up so a partial last page counts. For example, 45 messages give 45 / 20 = 2,
            // and the remainder 5 adds one, so 3 pages.
            var totalPage = countMessageTotal / PAGE_SIZE
            if (countMessageTotal % PAGE_SIZE > 0) totalPage++

            _mLocalMessageTotalLiveData.postValue(totalPage)
        }
    }

    /**
     * 获取扩展字段最后一条消息id扩展字段
     */
    private fun queryMsgExtraLastMsgId(groupId: Long?):Long{
        val conversationExtraLastMsgId = DBMsgConversationRepository.getInstance()
            .queryConversationExtraLastMsgId(groupId)
        // Caches the value for getLocalMessageList and getRoamMessageList. Until this runs, both
        // of them use 0.
        mExtraLastMsgId=conversationExtraLastMsgId

        return conversationExtraLastMsgId
    }
}
