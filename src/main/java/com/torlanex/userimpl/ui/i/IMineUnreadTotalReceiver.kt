package com.torlanex.userimpl.ui.i

/** The activity that hosts the mine page and shows its unread count on the page's tab. */
interface IMineUnreadTotalReceiver {
    /** The mine page's unread total (null or 0: nothing unread). */
    fun onMineUnreadTotalChanged(total: Int?)

    /** A red dot of the mine page was seen: [count] of them go away. */
    fun onMineRemoveUnreadChanged(count: Int)
}
