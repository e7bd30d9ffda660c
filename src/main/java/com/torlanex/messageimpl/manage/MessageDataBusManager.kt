/*
 * Wraps a shared JgjDataBus in typed post and observe pairs, one channel per string key, so
 * message screens can exchange group stick maps, drafts, new conversations and work-message
 * notices without referencing each other. A pair only connects when both sides use the same key
 * and the same type argument, which is why each key string is kept inside this object.
 */
package com.torlanex.messageimpl.manage

import androidx.lifecycle.LifecycleOwner
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.jz.basic.databus.JgjDataBus

object MessageDataBusManager {

    fun postGroupInfoStickDataBus(map: Map<Long, String>) {
        JgjDataBus.instance().with<Map<Long, String>>("message_group_stick_modify").postData(map)
    }

    fun observeGroupInfoStickDataBus(owner: LifecycleOwner, callBack: (Map<Long, String>) -> Unit) {
        JgjDataBus.instance().with<Map<Long, String>>("message_group_stick_modify").observeIn(owner) {
            callBack.invoke(it)
        }
    }

    fun postDraftMessageDataBus(message: MessageInfoBean) {
        JgjDataBus.instance().with<MessageInfoBean>("message_draft").postData(message)
    }

    fun observeDraftMessageDataBus(owner: LifecycleOwner, callBack: (MessageInfoBean) -> Unit) {
        JgjDataBus.instance().with<MessageInfoBean>("message_draft").observeIn(owner) {
            callBack.invoke(it)
        }
    }

    fun observeNewWorkMessageNotifyDataBus(owner: LifecycleOwner, callBack: () -> Unit) {
        // The payload is typed as Any? and thrown away, so any value posted on this key, including
        // null, only fires callBack.
        JgjDataBus.instance().with<Any?>("new_work_message_data_notify_key").observeIn(owner) {
            callBack.invoke()
        }
    }

    fun postAddNewConversationsDataBus(groupInfoBeanList: List<GroupInfoBean>){
        JgjDataBus.instance().with<List<GroupInfoBean>>("add_new_conversations").postData(groupInfoBeanList)
    }

    fun observeAddNewConversationsDataBus(owner: LifecycleOwner, callBack: (List<GroupInfoBean>) -> Unit) {
        JgjDataBus.instance().with<List<GroupInfoBean>>("add_new_conversations").observeIn(owner) {
            callBack.invoke(it)
        }
    }

}
