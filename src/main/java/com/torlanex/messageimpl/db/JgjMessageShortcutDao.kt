package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.JgjMessageShortcutPo

/** The common phrases kept per role (table jgj_message_shortcut). */
@Dao
interface JgjMessageShortcutDao {
    fun queryAll(role: Int): List<JgjMessageShortcutPo>

    /** Replaces the role's phrases with [list]. */
    fun replaceAll(role: Int, list: List<JgjMessageShortcutPo>)

    /** Writes [po]: the row of its commonPhraseId when there is one, else a new row. */
    fun upsert(po: JgjMessageShortcutPo)

    fun delete(commonPhraseId: Int): Int
}
