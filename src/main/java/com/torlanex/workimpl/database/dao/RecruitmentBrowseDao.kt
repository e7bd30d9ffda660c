package com.torlanex.workimpl.database.dao

import androidx.room.Dao

/**
 * The DAO of the recruitments browsed; nothing calls into it yet.
 */
@Dao
interface RecruitmentBrowseDao
