package com.torlanex.messageimpl.uitls

import database.AppDatabase

/** Records what a conversation showed, by event (on the caller's thread, off the main one). */
object ConversationEventManager {

    /** The guide to publish a recruitment, shown in a conversation. */
    object PublishRecruitmentGuide {
        private const val EVENT = "publish_recruitment_guide"

        fun recordShown(conversation: Long?) {
            AppDatabase.instance.conversationEventDao().insert(conversation ?: return, EVENT, System.currentTimeMillis())
        }
    }
}
