/*
 * Provides shared helpers for dialog queue classes: a same-day check on a stored show time, a
 * search and an ascending sort by parentType, a check that the screen is interactive, and one slot
 * for a show listener. The lifecycle callback does nothing here, so any reaction to lifecycle
 * events belongs in a subclass override.
 */
package com.jz.common.utils.dialogqueue

import android.content.Context
import android.os.PowerManager
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.tools.date.DateUtils
import com.jz.common.AppGlobal

open class BaseDialogQueueUtil : LifecycleEventObserver {

    /**
     * 是否当前日期
     */
    protected open fun isCurrentDay(lastShowTime: Long): Boolean {
        // 0 is the value the stored getters return when nothing was saved, so "never shown" counts
        // as not today.
        if (lastShowTime == 0L) {
            return false
        }
        val yyyymMdd = DateUtils.getYYYYMMdd(lastShowTime)
        val currentYYYYMMdd = DateUtils.getCurrentYYYYMMdd()
        // If either date string comes back empty, the method answers true, the same as a match.
        return (TextUtils.isEmpty(yyyymMdd)
                || TextUtils.isEmpty(currentYYYYMMdd)
                || currentYYYYMMdd == yyyymMdd)
    }

    /**
     * 是否包含类型
     */
    protected open fun isContainsAssignType(
        queueDataList: List<QueueData>?,
        assignType: Int
    ): Boolean {
        if (queueDataList == null) {
            return false
        }
        for (queueData in queueDataList) {
            if (queueData.parentType == assignType) {
                return true
            }
        }
        return false
    }

    /**
     * 队列排序
     */
    protected open fun sortQueue(list: MutableList<QueueData>) {
        if (list.isEmpty()) {
            return
        }
        // sortedBy is stable, so items with equal parentType keep their order. Copying back into
        // the same list keeps the caller's reference valid.
        val sortQueue =
            list.sortedBy { it.parentType }
        list.clear()
        list.addAll(sortQueue)
    }

    override fun onStateChanged(

        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {

    }

    /**
     * 判断屏幕是否处于交互状态
     */
    protected fun isScreenOn(): Boolean {
        try {
            val powerManager =
                AppGlobal.instance.topActivityOfStack?.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // A missing top activity or a non-PowerManager service gives true, as does an
            // exception.
            return powerManager?.isInteractive ?: true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    protected var onShowDialogListener: ((QueueData) -> Boolean)? = null
    /**
     * Only one listener is kept: each call replaces the previous one, and passing null clears it.
     */
    fun addOnShowDialogListener(onShowDialogListener: ((queueData: QueueData) -> Boolean)?) {
        this.onShowDialogListener = onShowDialogListener
    }
}
