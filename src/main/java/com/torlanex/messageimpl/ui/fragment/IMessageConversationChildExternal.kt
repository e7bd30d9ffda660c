package com.torlanex.messageimpl.ui.fragment

import com.torlanex.messageimpl.bean.GroupInfoBean

/** What the message page (MessageConversationFragment) asks of each of its conversation tabs. */
interface IMessageConversationChildExternal {
    /** Shows [list]; [isFilter] when it is limited to one job. */
    fun setCurrentTabConversationList(isFilter: Boolean, list: ArrayList<GroupInfoBean>?)

    /** [listener] gets (conversations with a muted unread dot, unread messages of the others) on every change. */
    fun addOnTabUnreadStatusListener(listener: (unReadMarkDotCount: Int, uReadMessageCount: Int) -> Unit)

    /** Conversations whose last message is older than [daysAgoCount] days are shown weakened while the weaken switch is on (0: none). */
    fun updateDaysAgoCount(daysAgoCount: Int)

    fun clearConversationList()

    /** Every conversation of the tab, before any filter. */
    fun getAllTabConversationList(): List<GroupInfoBean>?

    /** The weakened-reminder switch ([isOpen]: old conversations are weakened). */
    fun updateReminderSwitchStatus(isOpen: Boolean)

    /** Scrolls to the next conversation with unread messages. */
    fun locateUnreadConversation()
}
