/*
 * Sorts a conversation list in place. Higher isSticked values come first, a null counting as 0.
 * Within each group the most recent activity comes first. Activity time is the last message's
 * sendTime, falling back to createTime and then 0, with 10-digit second stamps scaled to
 * milliseconds.
 */
package com.torlanex.messageimpl.uitls

import com.torlanex.messageimpl.bean.GroupInfoBean

object MessageConversationUtils {
    fun sortConversationDataList(groupInfoList: MutableList<GroupInfoBean>) {
        groupInfoList.sortWith { o1, o2 ->
            val isStick1 = o1.isSticked ?: 0
            val isStick2 = o2.isSticked ?: 0
            // A zero or negative time counts as missing. For example, sendTime 0 falls back to
            // createTime, and if that is also missing the time is 0, which sorts last.
            val lastMessageTime1 = (o1.lastMessageInfo?.sendTime?.run {
                correctTime(this).takeIf { it > 0 }
            } ?: (o1.createTime?.run { correctTime(this).takeIf { it > 0 } } ?: 0L))
            val lastMessageTime2 = o2.lastMessageInfo?.sendTime?.run {
                correctTime(this).takeIf { it > 0 }
            } ?: o2.createTime?.run {
                correctTime(this).takeIf { it > 0 }
            } ?: 0L
            // Arguments are swapped in both comparisons so each order is descending.
            if (isStick1 != isStick2) {
                isStick2.compareTo(isStick1)
            } else {
                lastMessageTime2.compareTo(lastMessageTime1)
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun correctTime(time: Long): Long {
        return time.run { if (this.toString().length == 10) this * 1000 else this }
    }
}
