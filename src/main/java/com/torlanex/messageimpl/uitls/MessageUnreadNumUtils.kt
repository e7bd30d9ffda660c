package com.torlanex.messageimpl.uitls

import androidx.lifecycle.LifecycleOwner
import com.jz.basic.databus.JgjDataBus
import com.torlanex.messageimpl.helper.JgjGroupInfoDaoHelper
import java.util.concurrent.Executors

/**
 * The total of unread messages over the kept conversations, for the message tab's badge: counted
 * again after each change of the kept messages or conversations and posted to its observers.
 * Conversations set to no-disturb do not count (their list shows them as a dot).
 */
object MessageUnreadNumUtils {
    private const val KEY_TOTAL_UNREAD_NUM = "message_total_unread_num"

    private val mCountExecutor by lazy { Executors.newSingleThreadExecutor() }

    fun countTotalUnreadNum() {
        mCountExecutor.execute {
            val total = JgjGroupInfoDaoHelper.queryUnreadNum()
                .filter { it.isNoDisturbed != 1 }
                .sumOf { it.unreadNum ?: 0 }
            JgjDataBus.instance().with<Int>(KEY_TOTAL_UNREAD_NUM).postData(total)
        }
    }

    fun observeTotalUnreadNum(owner: LifecycleOwner, callBack: (Int) -> Unit) {
        JgjDataBus.instance().with<Int>(KEY_TOTAL_UNREAD_NUM).observeIn(owner) { callBack.invoke(it ?: 0) }
    }
}
