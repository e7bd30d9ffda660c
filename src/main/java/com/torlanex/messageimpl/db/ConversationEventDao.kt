package com.torlanex.messageimpl.db

import androidx.room.Dao

/** Things that happened in a conversation, with their time (table conversation_event). */
@Dao
interface ConversationEventDao {
    fun insert(conversation: Long, event: String, time: Long)
}
