/*
 * Queues dialogs for the account home screen through a lazily created singleton, offering one at a
 * time by passing the head of the sorted queue to onShowDialogListener. isShowingDialog gates
 * this: while it is true, no entry is offered. Offering an entry does not set the flag; callers
 * set it through setIsStartShowingDialog. The flag is cleared by continueStartDialogQueue,
 * enqueueDialogImmediateShow, clearQueue, hiding, or a stop while the screen is on. Resuming and
 * unhiding restart the queue, and a shown entry stays queued until dequeueDialog removes its type.
 */
package com.torlanex.jlongg.account.dialog.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.jz.common.utils.dialogqueue.BaseDialogQueueUtil
import com.jz.common.utils.dialogqueue.QueueData
import kotlin.jvm.JvmStatic

/**
 *描述：账目首页弹窗显示工具类
 */
class RecordHomeDialogShowUtil private constructor() : BaseDialogQueueUtil() {

    companion object {

        //新用户选择身份功能引导弹窗
        const val DIALOG_NEW_USER_CHOOSE_ROLE = 1

        //替代工头功能引导弹窗
        const val DIALOG_REPLACE_FOREMAN = 2

        //广告弹窗
        const val DIALOG_ADVERTISE = 5

        //阅读电子书广告
        const val DIALOG_READ_NOVEL_GUIDE = 6

        @JvmStatic
        fun getInstance() = mInstance

        private val mInstance: RecordHomeDialogShowUtil by lazy { RecordHomeDialogShowUtil() }
    }

    /**
     * Set by onHiddenChanged; on resume, the find-work dialog is dismissed only when the home
     * screen is not hidden.
     */
    private var isHidden = false

    /**
     *入队列的显示内容
     */
    private val dialogQueue = mutableListOf<QueueData>()

    /**
     * 首页是否已经显示了弹窗
     */
    private var isShowingDialog = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                startDialogQueue()
                if (!isHidden) {
                    FindWorkDialogQueueUtil.getInstance().dismissShowDialog()
                }
            }
            Lifecycle.Event.ON_STOP -> {
                // If the stop happens with the screen off, the flag stays set, so the next resume
                // does not offer the head again.
                if (!isScreenOn()) return
                isShowingDialog = false
            }
            else -> {}
        }
    }

    /**
     * 首页隐藏状态变化时调用
     */
    fun onHiddenChanged(hidden: Boolean) {
        isHidden = hidden
        if (!hidden) startDialogQueue() else isShowingDialog = false
    }

    fun setIsStartShowingDialog(isShowingDialog: Boolean) {
        this.isShowingDialog = isShowingDialog
    }

    /**
     * 开始队列的执行
     */
    private fun startDialogQueue() {
        // Unless a caller has set the flag, every call offers the same head to the listener again.
        if (isShowingDialog) return
        sortQueue(dialogQueue)
        if (dialogQueue.isNotEmpty()) {
            onShowDialogListener?.invoke(dialogQueue[0])
        }
    }

    /**
     * 重置显示状态后继续执行队列
     */
    fun continueStartDialogQueue() {
        isShowingDialog = false
        startDialogQueue()
    }

    /**
     * 添加一个弹窗显示进队列
     */
    private fun enqueueDialog(queueData: QueueData) {
        // Only one entry is kept per parentType: a later item whose type is already queued is
        // dropped and does not replace the earlier one.
        if (!isContainsAssignType(dialogQueue, queueData.parentType)) {
            dialogQueue.add(queueData)
        }
    }

    /**
     * 添加弹窗到队列
     */
    fun enqueueDialogAndShow(queueData: QueueData) {
        enqueueDialog(queueData)
        startDialogQueue()
    }

    /**
     * 直接加进队列，然后立刻显示队列中优先级最高的queueData
     */
    fun enqueueDialogImmediateShow(queueData: QueueData) {
        // Clearing the flag first means the sorted head is offered even while another dialog is
        // marked as showing.
        isShowingDialog = false
        enqueueDialog(queueData)
        startDialogQueue()
    }

    /**
     * 将该类型的弹窗移动出队列
     */
    fun dequeueDialog(type: Int) {
        // Removes every entry of the type, going through the iterator so the list can be changed
        // during the loop.
        val iterator = dialogQueue.iterator()
        while (iterator.hasNext()) {
            if (type == iterator.next().parentType) {
                iterator.remove()
            }
        }
    }

    fun clearQueue() {
        dialogQueue.clear()
        isShowingDialog = false
    }
}
