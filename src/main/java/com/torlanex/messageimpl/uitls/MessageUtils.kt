package com.torlanex.messageimpl.uitls

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager

/** The message module's kept marks. */
object MessageUtils {
    private const val KEY_ONLINE_TIME = "message_update_online_time_"

    /** When the chat partners' online status was last updated (seconds; 0: never). */
    fun getMessageUpDateOnlineTime(): Long =
        DataStoreProxy.instance().getValue(KEY_ONLINE_TIME + UserManager.getUserId(), 0L)

    fun putMessageUpDateOnlineTime(seconds: Long) =
        DataStoreProxy.instance().putValue(KEY_ONLINE_TIME + UserManager.getUserId(), seconds)
}
