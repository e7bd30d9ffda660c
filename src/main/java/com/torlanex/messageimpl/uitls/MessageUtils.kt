package com.torlanex.messageimpl.uitls

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.torlanex.messageimpl.po.JgjMessageInfoPo

/** The message module's kept marks. */
object MessageUtils {
    private const val KEY_ONLINE_TIME = "message_update_online_time_"

    /** When the chat partners' online status was last updated (seconds; 0: never). */
    fun getMessageUpDateOnlineTime(): Long =
        DataStoreProxy.instance().getValue(KEY_ONLINE_TIME + UserManager.getUserId(), 0L)

    fun putMessageUpDateOnlineTime(seconds: Long) =
        DataStoreProxy.instance().putValue(KEY_ONLINE_TIME + UserManager.getUserId(), seconds)

    /**
     * The kept active state of a message from the backend's: recalled (0 or 4) is kept as 4; a
     * message flagged by risk control (5) stays 5 for its sender and is withdrawn (4) for the other
     * side; anything else is active (1).
     */
    fun modifyMessageActive(isActivte: Int, msgSender: Long?): Int = when (isActivte) {
        0, 4 -> 4
        5 -> if (msgSender != null && msgSender.toString() == UserManager.getUserId()) 5 else 4
        else -> 1
    }

    fun modifyMessageActive(po: JgjMessageInfoPo): Int = modifyMessageActive(po.isActivte ?: 1, po.msgSender)

    private const val KEY_HI_WORD_GUIDE = "message_send_default_chat_hi_word_"

    /** Whether the guide to change the greeting was sent to this user (once). */
    fun getSendDefaultChatHiWordSwitch(): Boolean =
        DataStoreProxy.instance().getValue(KEY_HI_WORD_GUIDE + UserManager.getUserId(), false)

    fun putSendDefaultChatHiWordSwitch() =
        DataStoreProxy.instance().putValue(KEY_HI_WORD_GUIDE + UserManager.getUserId(), true)
}
