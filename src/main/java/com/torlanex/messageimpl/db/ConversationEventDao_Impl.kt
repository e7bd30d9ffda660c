package com.torlanex.messageimpl.db

import androidx.room.RoomDatabase

/** ConversationEventDao on table conversation_event, as Room would write it. */
class ConversationEventDao_Impl(private val db: RoomDatabase) : ConversationEventDao {
    override fun insert(conversation: Long, event: String, time: Long) {
        db.write("INSERT INTO conversation_event (conversation, event, time) VALUES (?, ?, ?)", conversation, event, time)
    }
}
