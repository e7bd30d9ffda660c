package com.jz.common.database.dao

import androidx.room.Dao
import com.jz.common.keel.model.po.BlockWordPo

/**
 * The DAO of table block_word: the block-word dictionary of the safety configuration.
 */
@Dao
interface SafetyConfigureDao {
    fun loadBlockWordDictionary(): List<BlockWordPo>

    /** Replaces the stored dictionary with poList. */
    fun flashBlockWordDictionary(poList: List<BlockWordPo>)
}
