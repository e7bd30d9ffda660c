/*
 * Stores common phrases per role through SQL strings on the given RoomDatabase; replaceAll and
 * upsert each run in a transaction and add rows through the private insert, which leaves the id
 * column out.
 */
package com.torlanex.messageimpl.db

import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.JgjMessageShortcutPo

/** JgjMessageShortcutDao on table jgj_message_shortcut, as Room would write it. */
class JgjMessageShortcutDao_Impl(private val db: RoomDatabase) : JgjMessageShortcutDao {

    override fun queryAll(role: Int): List<JgjMessageShortcutPo> =
        db.queryRows("SELECT * FROM jgj_message_shortcut WHERE role = ? ORDER BY id", arrayOf(role)) { c ->
            JgjMessageShortcutPo().apply {
                id = c.int("id"); commonPhraseId = c.int("common_phrase_id"); word = c.str("word")
                tagText = c.str("tag_text"); this.role = c.int("role")
            }
        }

    override fun replaceAll(role: Int, list: List<JgjMessageShortcutPo>) = db.inTransaction {
        db.write("DELETE FROM jgj_message_shortcut WHERE role = ?", role)
        // Stamps the role onto each passed object before it is written.
        list.forEach { insert(it.apply { this.role = role }) }
    }

    override fun upsert(po: JgjMessageShortcutPo) = db.inTransaction {
        // The UPDATE matches common_phrase_id in any role; a null id or no matching row falls
        // through to a new row.
        val updated = po.commonPhraseId?.let {
            db.write("UPDATE jgj_message_shortcut SET word = ?, tag_text = ? WHERE common_phrase_id = ?", po.word, po.tagText, it)
        } ?: 0
        if (updated == 0) insert(po)
    }

    override fun delete(commonPhraseId: Int): Int =
        db.write("DELETE FROM jgj_message_shortcut WHERE common_phrase_id = ?", commonPhraseId)

    private fun insert(po: JgjMessageShortcutPo) {
        db.write("INSERT INTO jgj_message_shortcut (common_phrase_id, word, tag_text, role) VALUES (?, ?, ?, ?)",
            po.commonPhraseId, po.word, po.tagText, po.role)
    }
}
