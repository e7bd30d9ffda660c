/*
 * Runs chat management actions for one conversation: editing a per-chat setting, blocking a user
 * and clearing local chat history. Setting edits and blocking are RxJava requests through
 * HttpMessageRepository, and only a response whose success() is true updates the local
 * conversation store. Setting edits are also broadcast through MessageDataBusManager, while block
 * and clear results reach the UI through read-only LiveData. Each subscription is handed to add()
 * from the base view model.
 */
package com.torlanex.messageimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.torlanex.messageimpl.manage.MessageDataBusManager
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  描述：消息管理业务，包含设置免打扰、屏蔽用户、拉黑、清除聊天记录
 */
class MessageManageViewModel(application: Application) : EasyAndroidViewModelKt(application) {


    private val mHttpMessageRepository = HttpMessageRepository()

    /**
     * Holds the block result: true only when the server reports success, false on an unsuccessful
     * response or a stream error.
     */
    private val _mBlockUserLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val mBlockUserLiveData: LiveData<Boolean>
        get() = _mBlockUserLiveData

    /**
     * Only ever set to true, once local clearing has returned.
     */
    private val _mClearChatMsgListLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val mClearChatMsgListLiveData: LiveData<Boolean>
        get() = _mClearChatMsgListLiveData


    /**
     * 编辑用户设置
     * req  : group_id: 会话ID
     *      : data:  stick_on_top； is_no_disturbed，值为encode_json后的String
     */
    fun updateChatSetting(key: String, value: Int, groupId: Long) {
        // Example: key "stick_on_top" and value 1 give data {"stick_on_top":"1"} as a JSON string,
        // since the value is sent as text.
        val map: MutableMap<String, Any> = mutableMapOf()
        val dataMap = mapOf(key to value.toString())
        map["group_id"] = groupId
        map["data"] = JsonProxy.instance().toJson(dataMap)

        mHttpMessageRepository.updateChatSetting(map)
            ?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({
                if (it.success()) {
                    // Any key other than "stick_on_top" is stored as the do-not-disturb state.
                    if (key == "stick_on_top") {
                        // 设置置顶
                        DBMsgConversationRepository.getInstance().updatesSickedState(value, groupId)
                        MessageDataBusManager.postGroupInfoStickDataBus(mapOf(groupId to "is_sticked"))
                    } else {
                        // 设置免打扰
                        DBMsgConversationRepository.getInstance().updateDisturbedState(value, groupId)
                        // Both branches post to the same bus, told apart by the field name paired
                        // with groupId.
                        MessageDataBusManager.postGroupInfoStickDataBus(mapOf(groupId to "is_no_disturbed"))
                    }
                }
            }, {

            })
            ?.add()
    }


    /**
     * 拉黑屏蔽用户
     * req  : group_id: 群ID, uid: 拉黑的用户
     */
    fun blockUser(groupId: Long, uid: Long) {
        val disposable = mHttpMessageRepository.blockUser(groupId, uid)
            .doOnNext {
                // doOnNext runs before observeOn, so the database write happens ahead of the
                // main-thread LiveData update.
                if (it.success()) {
                    // 群组活动状态更新为 Inactive
                    DBMsgConversationRepository.getInstance().updateActive(0, groupId)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                // Setting value directly relies on the observeOn main thread above.
                _mBlockUserLiveData.value = it.success()
            }, {
                _mBlockUserLiveData.value = false
            })
        disposable.add()
    }


    /**
     * 清空聊天记录
     */
    fun clearChatMsgList(groupId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            DBMsgConversationRepository.getInstance().clearChatMsgList(groupId)
            // postValue is needed because this coroutine runs on Dispatchers.IO.
            _mClearChatMsgListLiveData.postValue(true)
        }
    }

    private fun consoleLog(text: String) {
        // Logs at info level under the "MessageWebSocket" tag.
        LogProxy.instance().i("MessageWebSocket", text)
    }
}
