package com.torlanex.workimpl.database.dao

import androidx.room.Dao

/**
 * The DAO of table work_type_v2; nothing calls into it yet.
 */
@Dao
interface WorkTypeV2Dao
