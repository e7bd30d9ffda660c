package com.torlanex.messageimpl.repo

import com.torlanex.messageimpl.helper.JgjMessageShortcutDaoHelper
import com.torlanex.messageimpl.po.JgjMessageShortcutPo
import com.jz.common.mamanger.UserManager

/** The common phrases kept on this phone, per role (read on the caller's thread). */
class DBMessageShortcutRepository private constructor() {

    fun queryAll(role: Int): List<JgjMessageShortcutPo> = JgjMessageShortcutDaoHelper.dao.queryAll(role)

    /** The backend's phrases replace the ones kept for the user's role; nothing when there are none. */
    fun flushAll(list: List<JgjMessageShortcutPo>?) {
        JgjMessageShortcutDaoHelper.dao.replaceAll(UserManager.getUserRole(), list ?: return)
    }

    /** Keeps a phrase the user added or edited, for the user's role. */
    fun save(commonPhraseId: Int?, word: String) =
        JgjMessageShortcutDaoHelper.dao.upsert(JgjMessageShortcutPo().apply {
            this.commonPhraseId = commonPhraseId
            this.word = word
            role = UserManager.getUserRole()
        })

    fun delete(commonPhraseId: Int) {
        JgjMessageShortcutDaoHelper.dao.delete(commonPhraseId)
    }

    /** The shortcuts that are not kept but built here (a recruiter's exchange requests). */
    val localMessageShortcutData: List<com.torlanex.messageimpl.bean.MessageShortcutBean>
        get() = com.torlanex.messageimpl.uitls.MessageShortcutUtils.localShortcuts()

    companion object {
        private val INSTANCE = DBMessageShortcutRepository()

        @JvmStatic
        fun getInstance(): DBMessageShortcutRepository = INSTANCE
    }
}
