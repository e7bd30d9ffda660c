package com.torlanex.messageimpl.uitls

import com.jz.basic.datastore.DataStoreProxy

/**
 * The message module's settings kept where the old app kept them in SharedPreferences, now in the
 * data store: when (and how often) the chat asked for real-name or enterprise authentication.
 */
object SPCompatUtils {
    private const val STORE = "message_sp_compat"

    private fun <T> read(key: String, default: T): T = DataStoreProxy.instance().getValue(key, default, STORE) ?: default

    private fun write(key: String, value: Any?) = DataStoreProxy.instance().putValue(key, value, STORE)

    fun saveChatMessageRealNameDialogTime(time: Long) = write("chat_real_name_dialog_time", time)

    fun getChatMessageRealNameDialogCount(): Int = read("chat_real_name_dialog_count", 0)

    fun saveChatMessageRealNameDialogCount(count: Int) = write("chat_real_name_dialog_count", count)

    fun saveChatMessageEnterpriseAuthDialogTime(time: Long) = write("chat_enterprise_auth_dialog_time", time)
}
