package com.torlanex.messageimpl.bean

/** A tab of the message page: its name and whether it keeps only conversations with unread messages. */
class ConversationTabItem(val name: String, val onlyUnread: Boolean)
