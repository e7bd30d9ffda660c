package com.torlanex.workimpl.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlanex.workimpl.bean.po.WorkTypePo

/**
 * The followed work types (table work_type). The job list is sources 2 and 4, the worker list 3
 * and 5; the "remote" queries answer the entries still shown (not flagged deleted), oldest first.
 */
@Dao
interface WorkTypeDao {
    @Query("SELECT * FROM work_type WHERE source IN (2, 4) ORDER BY uid")
    fun queryAllFollowingJobWorkTypeInvolveDeleted(): List<WorkTypePo>

    @Query("SELECT * FROM work_type WHERE source IN (3, 5) ORDER BY uid")
    fun queryAllFollowingWorkerWorkTypeInvolveDeleted(): List<WorkTypePo>

    @Query("SELECT * FROM work_type WHERE source IN (2, 4) AND deleted = 0 ORDER BY uid")
    fun queryRemoteFollowingJobWorkType(): List<WorkTypePo>

    @Query("SELECT * FROM work_type WHERE source IN (3, 5) AND deleted = 0 ORDER BY uid")
    fun queryRemoteFollowingWorkerWorkType(): List<WorkTypePo>

    @Insert
    fun insertWorkType(list: List<WorkTypePo>)

    @Update
    fun updateWorkType(po: WorkTypePo)

    @Delete
    fun deleteWorkTypeByPo(po: WorkTypePo)
}
