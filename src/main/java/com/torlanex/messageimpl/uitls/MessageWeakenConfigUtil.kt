package com.torlanex.messageimpl.uitls

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager

/**
 * The weakened reminder of old conversations: after how many days (the chat configuration's
 * Weaken_message_prompts) and whether the user has it on (the message settings' switch, per user).
 */
object MessageWeakenConfigUtil {
    private const val KEY_DAY = "message_weaken_day"
    private const val KEY_SWITCH = "message_weaken_switch_"

    /** The configured days (0: not configured). */
    fun getWeakenDay(): Int = DataStoreProxy.instance().getValue(KEY_DAY, 0)

    fun updateWeakenDay(day: Int?) = DataStoreProxy.instance().putValue(KEY_DAY, day ?: 0)

    fun getWeakenSwitch(): Boolean = DataStoreProxy.instance().getValue(KEY_SWITCH + UserManager.getUserId(), false)

    fun updateWeakenSwitch(open: Boolean) = DataStoreProxy.instance().putValue(KEY_SWITCH + UserManager.getUserId(), open)
}
