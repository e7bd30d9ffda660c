/*
 * Reads and writes each conversation's extra row through SQL strings on the given RoomDatabase;
 * upsert and countFrom splice a column name into their SQL, so both check it against one fixed set
 * first.
 */
package com.torlanex.messageimpl.db

import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.ConversationExtraPo

/** ConversationExtraDao on table conversation_extra, as Room would write it. */
class ConversationExtraDao_Impl(private val db: RoomDatabase) : ConversationExtraDao {

    private val columns = setOf("last_msg_id", "recommend_job_time", "recommend_worker_time", "work_card_displayed")

    override fun query(conversations: Collection<Long>): List<ConversationExtraPo> =
        db.queryRows("SELECT * FROM conversation_extra WHERE conversation IN (${marks(conversations.size)})", conversations.toTypedArray()) { c ->
            ConversationExtraPo().apply {
                conversation = c.long("conversation"); lastMsgId = c.long("last_msg_id"); recommendJobTime = c.long("recommend_job_time")
                recommendWorkerTime = c.long("recommend_worker_time"); workCardDisplayed = c.int("work_card_displayed")
            }
        }

    override fun upsert(conversation: Long, column: String, value: Any?): Int {
        // Any other name throws IllegalArgumentException whose message is that name.
        require(column in columns) { column }
        return db.inTransaction {
            // Making the row first means the UPDATE always finds one, so a conversation seen for
            // the first time gets its row and its value in one transaction; the result is the
            // UPDATE's.
            db.write("INSERT OR IGNORE INTO `conversation_extra` (`conversation`) VALUES (?)", conversation)
            db.write("UPDATE conversation_extra SET `$column` = ? WHERE conversation = ?", value, conversation)
        }
    }

    override fun countFrom(column: String, from: Long): Int {
        require(column in columns) { column }
        return db.queryRows("SELECT COUNT(*) FROM conversation_extra WHERE `$column` >= ?", arrayOf(from)) { it.getInt(0) }.first()
    }
}
