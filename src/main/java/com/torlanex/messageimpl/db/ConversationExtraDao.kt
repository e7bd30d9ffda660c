package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.ConversationExtraPo

/** What the app keeps beside each conversation, table conversation_extra. */
@Dao
interface ConversationExtraDao {
    fun query(conversations: Collection<Long>): List<ConversationExtraPo>

    /** Sets [column] of [conversation]'s row (made when missing) to [value]; the rows changed. */
    fun upsert(conversation: Long, column: String, value: Any?): Int

    /** Rows whose [column] is at least [from]. */
    fun countFrom(column: String, from: Long): Int
}
