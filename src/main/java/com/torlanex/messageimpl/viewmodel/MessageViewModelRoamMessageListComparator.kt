/*
 * Orders messages by ascending sendTime through compareValues, where any null sorts first.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.MessageInfoBean

class MessageViewModelRoamMessageListComparator : Comparator<MessageInfoBean> {
    override fun compare(o1: MessageInfoBean, o2: MessageInfoBean): Int {
        return compareValues(o1.sendTime, o2.sendTime)
    }
}
