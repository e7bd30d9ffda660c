package com.torlanex.messageimpl.uitls

/** Whether the common phrases were changed since the chat page last loaded them (for this run). */
object MessageCommonPhrasesUtils {
    @Volatile
    private var editedCommonPhrase = false

    fun getMEditedCommonPhrase(): Boolean = editedCommonPhrase

    fun setMEditedCommonPhrase(edited: Boolean) {
        editedCommonPhrase = edited
    }
}
