package com.torlanex.messageimpl.uitls

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.torlanex.messageimpl.bean.MessageShortcutBean

/**
 * The chat input's shortcuts: the local ones of a recruiter (exchange phone, ask for the resume,
 * exchange WeChat) and the tags the user closed, kept per user and role.
 */
object MessageShortcutUtils {

    const val ID_EXCHANGE_PHONE = -1
    const val ID_ASK_RESUME = -2
    const val ID_EXCHANGE_WECHAT = -3

    private const val KEY_CLOSED = "message_closed_shortcuts_"

    private fun key(roleType: Int) = KEY_CLOSED + UserManager.getUserId() + "_" + roleType

    /** The tags closed for [roleType]. */
    fun getClosedShortcuts(roleType: Int): List<String> =
        DataStoreProxy.instance().getValue(key(roleType), "").split('\n').filter { it.isNotEmpty() }

    fun closeShortcuts(roleType: Int, tags: Collection<String>) {
        val closed = (getClosedShortcuts(roleType) + tags).distinct()
        DataStoreProxy.instance().putValue(key(roleType), closed.joinToString("\n"))
    }

    /** A recruiter's local shortcuts. */
    fun localShortcuts(): List<MessageShortcutBean> = listOf(
        MessageShortcutBean(id = ID_EXCHANGE_PHONE, word = "换电话", tagText = "换电话"),
        MessageShortcutBean(id = ID_ASK_RESUME, word = "要简历", tagText = "要简历"),
        MessageShortcutBean(id = ID_EXCHANGE_WECHAT, word = "换微信", tagText = "换微信"),
    )
}
