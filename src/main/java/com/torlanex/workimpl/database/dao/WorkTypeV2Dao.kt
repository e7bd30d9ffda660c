package com.torlanex.workimpl.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.torlanex.workimpl.bean.po.WorkTypeV2Po

/** The work type tree (table work_type_v2; implemented by WorkTypeV2Dao_Impl on AppDatabase). */
@Dao
interface WorkTypeV2Dao {
    @Query("SELECT * FROM work_type_v2 ORDER BY level, sort, id")
    fun queryAll(): List<WorkTypeV2Po>

    @Query("SELECT * FROM work_type_v2 WHERE id IN (:ids) ORDER BY level, sort, id")
    fun queryByIds(ids: List<Long>): List<WorkTypeV2Po>

    /** Puts [list] in place of the whole tree, in one transaction. */
    @Transaction
    fun flushWorkTypes(list: List<WorkTypeV2Po>)
}
