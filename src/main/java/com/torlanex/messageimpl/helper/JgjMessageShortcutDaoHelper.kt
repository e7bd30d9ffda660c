package com.torlanex.messageimpl.helper

import database.AppDatabase

/** The kept common phrases, over AppDatabase's jgj_message_shortcut. */
object JgjMessageShortcutDaoHelper {
    val dao get() = AppDatabase.instance.jgjMessageShortcutDao()
}
