package com.torlanex.messageimpl.db

import androidx.room.Dao

/**
 * A DAO of the message part's tables, as AppDatabase names it; nothing calls into it yet.
 */
@Dao
interface JgjWorkMessageInfoDao
