package com.jz.common.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.jz.common.keel.model.po.BlockWordPo

/** The block-word dictionary (table block_word). */
@Dao
interface SafetyConfigureDao {
    @Query("SELECT * FROM block_word ORDER BY uid")
    fun loadBlockWordDictionary(): List<BlockWordPo>

    /** Replaces the whole dictionary in one transaction. */
    @Transaction
    fun flashBlockWordDictionary(poList: List<BlockWordPo>)
}
