package com.torlanex.userimpl.ui.dialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.datastore.DataStoreProxy
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.jz.common.utils.dialogqueue.BaseDialogQueueUtil
import com.jz.common.utils.dialogqueue.QueueData

/**
 * description： 我的页面弹框管理类. Dialogs wait in a queue by type (1 chat-free package, 2 first
 * recharge, 3 economical package, 7 real-name subscription); lower types go first and only the
 * head is offered to the page's listener. An offered dialog that the page shows leaves the queue;
 * one it could not show stays for the next start.
 */
class UserDialogQueueUtil private constructor() : BaseDialogQueueUtil() {

    companion object {
        const val DIALOG_CHAT_FREE_PACKAGE = 1
        const val DIALOG_LARGE_RECHARGE = 2
        const val DIALOG_ECONOMICAL_PACKAGE = 3
        const val DIALOG_REAL_NAME = 7
        private const val KEY_REAL_NAME_SHOWN_TIME = "user_real_name_dialog_shown_time"

        private val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserDialogQueueUtil() }

        @JvmStatic
        fun getInstance(): UserDialogQueueUtil = sInstance
    }

    private val dialogQueue = mutableListOf<QueueData>()
    private var isStartShowDialog = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            clearQueue()
        }
    }

    /**
     * Queues the real-name dialog for a signed-in user whose real name is not verified (bit 0 of
     * the certification), at most once a day.
     */
    fun addAuthDialog(userInfoExtra: UserInfoExtraVo?) {
        if (userInfoExtra == null) return
        if (((userInfoExtra.certification() ?: 0) and 1) != 0) return
        val lastShown = DataStoreProxy.instance().getValue(KEY_REAL_NAME_SHOWN_TIME, 0L)
        if (isCurrentDay(lastShown)) return
        enqueueDialog(QueueData(DIALOG_REAL_NAME))
    }

    fun enqueueDialog(queueData: QueueData) {
        // At most one entry per type; the first one wins.
        if (isContainsAssignType(dialogQueue, queueData.parentType)) return
        dialogQueue.add(queueData)
    }

    fun startDialogQueue() {
        sortQueue(dialogQueue)
        if (dialogQueue.isEmpty() || isStartShowDialog) return
        val head = dialogQueue[0]
        if (onShowDialogListener?.invoke(head) == true) {
            if (head.parentType == DIALOG_REAL_NAME) {
                DataStoreProxy.instance().putValue(KEY_REAL_NAME_SHOWN_TIME, System.currentTimeMillis())
            }
            dequeueDialog(head.parentType)
        }
    }

    fun changeStartShowDialogStatus(status: Boolean) {
        isStartShowDialog = status
    }

    /** Removes every queued dialog of [type]. */
    fun dequeueDialog(type: Int) {
        val iterator = dialogQueue.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().parentType == type) iterator.remove()
        }
    }

    fun clearQueue() {
        dialogQueue.clear()
        isStartShowDialog = false
    }
}
